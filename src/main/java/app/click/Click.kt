/*
 * Wraps the lambda in a DebouncedClickListener and sets it as the view's click listener, replacing
 * any earlier one; onClick receives the clicked view.
 */
package app.click

import android.view.View
import app.widget.DebouncedClickListener

/**
 * Sets a debounced click on this view: taps within [interval] ms of the last handled one are
 * dropped.
 */
fun View.click(interval: Int = 500, onClick: (View) -> Unit) {
    setOnClickListener(object : DebouncedClickListener(interval) {
        override fun onDebouncedClick(v: View) {
            onClick(v)
        }
    })
}
