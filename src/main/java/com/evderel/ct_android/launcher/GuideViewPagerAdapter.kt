/*
 * Pages a list of prebuilt views in a ViewPager; each page object is the view itself, added on
 * instantiate and removed on destroy.
 */
package com.evderel.ct_android.launcher

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Shows the guide pages, one view each, in a ViewPager.
 */
class GuideViewPagerAdapter(private val views: MutableList<View>?) : PagerAdapter() {

    override fun getCount(): Int = views?.size ?: 0

    /**
     * Identity match holds because instantiateItem returns the view it added.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views!![position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
