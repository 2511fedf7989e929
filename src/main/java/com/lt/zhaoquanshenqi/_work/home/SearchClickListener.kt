/*
 * Opens the search screen with a shared-element transition that links the home search text and
 * icon to views named tvSearch and ivSearch. The hint shown in the rolling line is passed on as
 * the searchHint extra, unless it is empty or is the default click_shear_coupon hint.
 */
package com.lt.zhaoquanshenqi._work.home

import android.app.ActivityOptions
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.widget.DebouncedClickListener
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi._work.search.SearchA
import com.lt.zhaoquanshenqi.view.AutoVerticalScrollTextView

class SearchClickListener(interval: Int, private val activity: MainActivity) : DebouncedClickListener(interval) {
    override fun onDebouncedClick(v: View) {
        val options: ActivityOptions = ActivityOptions.makeSceneTransitionAnimation(
            activity,
            Pair<View, String>(activity.findViewById<TextView>(R.id.tvSearch), "tvSearch"),
            Pair<View, String>(activity.findViewById<ImageView>(R.id.ivSearch), "ivSearch")
        )
        val intent = Intent(activity, SearchA::class.java).apply {
            activity.findViewById<AutoVerticalScrollTextView>(R.id.autoTv).getCurrData().apply {
                // Inside apply, this is the current hint string, so the qualified this is needed
                // to reach the listener's activity.
                if (isNotEmpty() && this != this@SearchClickListener.activity.clickShearHint) {
                    putExtra("searchHint", this)
                }
            }
        }
        ContextCompat.startActivity(activity, intent, options.toBundle())
    }
}
