/*
 * Shows a three-page swipeable guide with dot indicators, then opens the signal strength screen.
 * init inflates each layout in pics for the adapter and registers a listener. That listener shows
 * go_app only on the last page and moves the enabled dot through setCurDot. setCurDot also keeps
 * currentIndex, which the back key uses to step one page back. The class is open so that a
 * subclass can override goSignalTest and change where go_app leads.
 */
package com.evderel.ct_android.page.mount_odu

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.launcher.GuideViewPagerAdapter
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import kotlinx.android.synthetic.main.activity_m_find_palce.*
import org.jetbrains.anko.startActivity

open class MFindPlaceActivity : BaseActivity() {
    private var currentIndex: Int = 0
    private lateinit var dots: Array<ImageView>
    private lateinit var adapter: GuideViewPagerAdapter
    private var views: MutableList<View>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_m_find_palce
    }

    override fun dataObserver() {
    }

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        views = ArrayList()
        val len = pics.size

        for (i in 0 until len) {

            val v = LayoutInflater.from(this).inflate(pics[i], null)
            views?.add(v)

        }
        //go app
        go_app.click {
            goSignalTest()
        }
        // The adapter must be set before initDots runs so that the pager and the dots both start
        // at page 0.
        adapter = GuideViewPagerAdapter(views)
        vp_guide.adapter = adapter
        vp_guide.addOnPageChangeListener(PageChangeListener())
        initDots()
    }

    protected open fun goSignalTest() {
        // Clears the shared signal list before launching, so MSignalStrengthActivity starts from
        // an empty list.
        OduApplication.signalMutableList.clear()
        startActivity<MSignalStrengthActivity>()
    }

    /**
     * 初始化图标
     */
    private fun initDots() {
        // Requires ll to hold at least three ImageView children in page order; otherwise the cast
        // throws.
        dots = Array(pics.size) { ll.getChildAt(it) as ImageView }

        for (i in dots.indices) {
            dots[i].isEnabled = false
            dots[i].tag = i
        }
        currentIndex = 0
        dots[currentIndex].isEnabled = true
    }

    private fun setCurDot(positon: Int) {
        // An unchanged page returns early, so the single enabled dot is never switched off by
        // mistake.
        if (positon < 0 || positon > pics.size || currentIndex == positon) {
            return
        }
        dots[positon].isEnabled = true
        dots[currentIndex].isEnabled = false
        currentIndex = positon
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float,
                                    positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {

            // Example: selecting page 2 shows go_app, and going back to page 1 or 0 hides it
            // again.
            when (position) {
                0 -> {
                    go_app.visibility = View.GONE
                }
                1 -> {
                    go_app.visibility = View.GONE
                }
                2 -> {
                    go_app.visibility = View.VISIBLE
                }
            }

            setCurDot(position)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From page 2 the back key moves to page 1 and consumes the event; on page 0 the
            // default handling runs.
            if (currentIndex > 0) {
                vp_guide.currentItem = currentIndex - 1
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Three layouts give pages 0 to 2, which onPageSelected handles one case at a time.
         */
        private val pics = intArrayOf(R.layout.m_find_place_view1, R.layout.m_find_place_view2,
                R.layout.m_find_place_view3)
    }
}
