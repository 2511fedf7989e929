/*
 * Wraps a view as a one-argument function that sets it as a window's content.
 */
package app.common

import android.view.View
import android.view.Window

class SetContentViewAction(
    private val view: View,
) : (Any?) -> Unit {

    fun applyToWindow(window: Window) {
        window.setContentView(view)
    }

    /**
     * Casts the argument to Window, so any other value throws ClassCastException.
     */
    override fun invoke(window: Any?) {
        applyToWindow(window as Window)
    }

}
