/*
 * Lets a screen part find its views by id, as a given type.
 */
package app.view

import android.view.View

/**
 * A screen part whose views are looked up by id through a [ViewResolver].
 */
interface ViewOwner {
    fun <T : View> findView(owner: ViewOwner, id: Int, viewClass: Class<T>): T?
}
