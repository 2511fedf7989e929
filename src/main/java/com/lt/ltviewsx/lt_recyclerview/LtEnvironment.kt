/*
 * Holds the application context given to init, builds the bottom view the lists show, and sends
 * errors to the Android log under one tag. init must run before context() or any createFooterView
 * call, because both read the lateinit appContext and throw before it is set.
 */
package com.lt.ltviewsx.lt_recyclerview

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lt.ltviewsx.R

/**
 * The list library's setup: the application context given to init, the bottom views its lists
 * use, and where their errors go.
 */
object LtEnvironment {
    private lateinit var appContext: Context

    /** True once init has run. */
    var isEnabled = false
        private set

    fun init(context: Context) {
        // A context whose applicationContext is null is kept as it is.
        appContext = context.applicationContext ?: context
        isEnabled = true
    }

    fun context(): Context = appContext

    fun logger(): Logger = Logger

    object Logger {
        fun logError(e: Throwable) {
            Log.e("LtViews", e.toString(), e)
        }

        fun report(e: Throwable) = logError(e)
    }

    object config {
        /**
         * The bottom view of a list: child 0 is the loading spinner (bottom refresh on), child 1 the
         * text shown when bottom refresh is off (empty or no more rows).
         */
        fun createFooterView(): View = FrameLayout(appContext).apply {
            // The spinner carries R.id.iv_lt_refresh. The text starts GONE, so a new bottom view
            // shows only the spinner.
            addView(ProgressBar(context).apply { id = R.id.iv_lt_refresh },
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(TextView(context).apply { visibility = View.GONE; gravity = Gravity.CENTER; setPadding(0, 40, 0, 40) },
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    object emptyView {
        /**
         * Each call builds a new view with the same layout as the bottom view.
         */
        fun create(): View = config.createFooterView()
    }
}
