/*
 * Read by LtScrollImageView.setPosition, which puts RIGHT_BOTTOM dots in the bottom end corner.
 */
package app.widget

/**
 * Where a scrolling image view places its indicator.
 */
enum class ScrollPosition {
    RIGHT_BOTTOM,
}
