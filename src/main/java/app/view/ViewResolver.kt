/*
 * Looks the id up according to the owner's runtime type and casts the result to the requested
 * class.
 */
package app.view

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Finds a view by id in the owner: an Activity's window, a Fragment's view or a View itself.
 * Returns null when the owner has no such view.
 */
class ViewResolver {
    fun <T : View> findView(owner: ViewOwner, id: Int, viewClass: Class<T>): T? {
        val view: View? = when (owner) {
            is Activity -> owner.findViewById(id)
            is Fragment -> owner.view?.findViewById(id)
            is View -> owner.findViewById(id)
            else -> null
        }
        // cast passes null through, but throws ClassCastException when the found view is of
        // another class.
        return viewClass.cast(view)
    }
}

/**
 * findViewById with the view type given as a class.
 */
fun <T : View> View.findViewAs(id: Int, viewClass: Class<T>): T = viewClass.cast(findViewById<View>(id))
