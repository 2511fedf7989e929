/*
 * Builds one ImageView page and one indicator dot per url, feeds the pages to a ViewPager, and
 * keeps the dots in step with the pager through a page-change listener. setImageUrls may be called
 * again, because it rebuilds the dots and replaces both the listener and the adapter.
 */
package com.lt.ltviewsx.lt_scrollimageview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.adapter.ImagePagerAdapter
import app.widget.ScrollPosition

/**
 * Image pager: one page per url, with a row of indicator dots over it (the current page's dot
 * opaque, the others faded).
 */
class LtScrollImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private val indicators = LinearLayout(context)

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicators, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    /** Where the indicator dots sit. */
    fun setPosition(position: ScrollPosition): LtScrollImageView {
        indicators.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            if (position == ScrollPosition.RIGHT_BOTTOM) Gravity.BOTTOM or Gravity.END else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        return this
    }

    /**
     * Shows urls from startPosition: each page starts with the placeholder image and gets its
     * picture from loader; onClick gets the tapped page's index, onPageSelected each page shown.
     */
    fun setImageUrls(
        urls: List<String>,
        startPosition: Int,
        placeholder: Int,
        indicator: Int,
        loader: (ImageView, String) -> Unit,
        onClick: ((View, Int) -> Unit)?,
        onPageSelected: ((Int) -> Unit)?
    ): LtScrollImageView {
        val pages = urls.mapIndexed { index, url ->
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(placeholder)
                // loader is called for every url at once while the pages are built, not when a
                // page comes into view.
                loader(this, url)
                // The index is captured per page, so onClick gets the url's position in urls.
                setOnClickListener { onClick?.invoke(it, index) }
            }
        }
        indicators.removeAllViews()
        urls.forEach { _ ->
            indicators.addView(ImageView(context).apply { setImageResource(indicator); setPadding(6, 6, 6, 6) })
        }
        // Clearing first stops repeated calls from stacking listeners, but it also drops any other
        // listener added to the pager.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectIndicator(position)
                onPageSelected?.invoke(position)
            }
        })
        pager.adapter = ImagePagerAdapter(pages, Array(pages.size) { "" })
        pager.currentItem = startPosition
        // Setting the current item to the page that is already current, such as 0 on a first call,
        // fires no onPageSelected. So the start dot is lit directly here, and the caller's
        // onPageSelected is not told about the start page.
        selectIndicator(startPosition)
        return this
    }

    private fun selectIndicator(position: Int) {
        for (i in 0 until indicators.childCount) {
            // For example, three dots and position 1 give alphas 0.4, 1 and 0.4. A position
            // outside the dots leaves them all faded.
            indicators.getChildAt(i).alpha = if (i == position) 1f else 0.4f
        }
    }
}
