package app.common

import android.view.Window
import kotlin.jvm.internal.Ref

/**
 * Function object that stores the window in windowRef before setting layoutRes as its content, so
 * the caller can reach the window afterwards.
 */
class ContentViewSetter(
        private val windowRef: Ref.ObjectRef<Window?>,
        private val layoutRes: Int
): (Window) -> Unit {

    public fun applyContentView(it: Window) {
        this.windowRef.element = it
        it.setContentView(this.layoutRes)
    }

    override fun invoke(p1: Window) {
        this.applyContentView(p1)
    }
}
