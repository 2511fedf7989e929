package app.common

import android.view.View
import android.view.Window

class SetContentViewAction(
    private val view: View,
) : (Any?) -> Unit {

    fun applyToWindow(it: Window) {
        it.setContentView(view)
    }

    /**
     * Any argument that is not a Window fails the cast.
     */
    override fun invoke(p1: Any?) {
        applyToWindow(p1 as Window)
    }

}
