package com.lt.zhaoquanshenqi._work.home

import android.view.View
import listener.DebouncedClickListener
import app.server.ServerSelector

class TitleClickListener(interval: Int, private val activity: MainActivity) : DebouncedClickListener(interval) {
    override fun onSingleClick(v: View) {
        // Opens the server address picker; MainActivity passes a 500 ms interval to the listener.
        ServerSelector.showAddressDialog(activity)
    }
}
