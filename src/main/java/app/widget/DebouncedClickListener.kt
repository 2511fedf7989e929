/*
 * Filters clicks by time before handing them to the subclass's onDebouncedClick.
 */
package app.widget

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores a click coming within [interval] ms of the last handled one.
 */
abstract class DebouncedClickListener(private val interval: Int = 500) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // lastClickTime starts at 0, so a click within interval ms of the clock's start is dropped
        // as well.
        if (now - lastClickTime < interval) return
        lastClickTime = now
        onDebouncedClick(v)
    }

    abstract fun onDebouncedClick(v: View)
}
