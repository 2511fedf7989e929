/*
 * Lets a screen part be searched for a view by id.
 */
package views

import android.view.View

/**
 * Looks a view up by id in a screen part.
 */
interface ViewFinder {
    fun findViewById(id: Int): View?
}
