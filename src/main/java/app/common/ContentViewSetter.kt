/*
 * A function object that stores the given window in a shared Ref.ObjectRef and then sets the given
 * layout as that window's content view.
 */
package app.common

import android.view.Window
import kotlin.jvm.internal.Ref

class ContentViewSetter(
        private val windowRef: Ref.ObjectRef<Window?>,
        private val layoutRes: Int
): (Window) -> Unit {

    public fun applyContentView(window: Window) {
        this.windowRef.element = window
        window.setContentView(this.layoutRes)
    }

    override fun invoke(window: Window) {
        this.applyContentView(window)
    }
}
