/*
 * Gives adapters a concrete, open view holder for item views.
 */
package com.lt.ltviewsx.lt_recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemHolder(view: View) : RecyclerView.ViewHolder(view)
