/*
 * Supplies a ViewPager with a fixed list of prebuilt page views and matching titles, adding each
 * page to the container when shown and removing it when destroyed; a page's object is the view
 * itself.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class ImagePagerAdapter(
    private val views: List<View>,
    private val titles: Array<String>
) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }
}
