/*
 * On a debounced click of the home title, shows ServerSelector's address dialog over MainActivity.
 */
package com.lt.zhaoquanshenqi._work.home

import android.view.View
import app.widget.DebouncedClickListener
import app.server.ServerSelector

class TitleClickListener(interval: Int, private val activity: MainActivity) : DebouncedClickListener(interval) {
    override fun onDebouncedClick(v: View) {
        ServerSelector.showAddressDialog(activity)
    }
}
