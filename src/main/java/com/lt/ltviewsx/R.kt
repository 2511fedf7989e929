/*
 * The ids come from View.generateViewId when first read, so their values hold only for the running
 * process.
 */
package com.lt.ltviewsx

import android.view.View

/**
 * Ids of the list library's own views. The library has no resource table in this app, so its ids
 * are made at run time.
 */
object R {
    object id {
        val iv_lt_refresh = View.generateViewId()
    }
}
