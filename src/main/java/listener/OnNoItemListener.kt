/*
 * Callback pair that tells a screen when its list empties or fills again.
 */
package listener

/**
 * Told by LtAdapter when its rows (data, header or footer) appear and when none are left.
 */
interface OnNoItemListener {
    fun onNoItemShown()
    fun onNoItemHidden()
}
