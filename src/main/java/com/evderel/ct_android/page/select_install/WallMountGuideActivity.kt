/*
 * Shows a swipeable install guide built from the layouts in pics, with a row of dot indicators and
 * buttons whose visibility changes per page. init inflates every layout into views, wires the
 * buttons, attaches the adapter and a page-change listener, then fills the dots. currentIndex is
 * shared state: setCurDot updates it on each page change, and onKeyDown reads it to step back one
 * page. On the final page, ready_to_use stores the saved MAC_ADDRESS in the IS_INSTALL list and
 * opens the dashboard, while reselect returns to SelectMountMethodActivity.
 */
package com.evderel.ct_android.page.select_install

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.launcher.GuideViewPagerAdapter
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.select_model.SelectMountMethodActivity
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_wall_mount_guide.*
import org.jetbrains.anko.startActivity

/**
 * Open so that a subclass can override pics, but the visibility branches below only handle
 * positions 0 to 7.
 */
open class WallMountGuideActivity : BaseActivity() {

    private var views: MutableList<View>? = null
    private var adapter: GuideViewPagerAdapter? = null
    /**
     * Holds one indicator per page, taken from the children of ll. It is lateinit, so it must not
     * be read before initDots runs.
     */
    private lateinit var dots: Array<ImageView?>
    /**
     * Index of the page whose dot is enabled; it starts at 0.
     */
    private var currentIndex: Int = 0

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        initToolbar()

        views = ArrayList()
        // 初始化引导页视图列表
        for (i in pics.indices) {
            // Inflated with no parent so that the pager adapter can attach each view itself.
            val view = LayoutInflater.from(this).inflate(pics[i], null)
            views?.add(view)
        }

        ready_to_use.click {
            // Reads the stored list with an empty default. The MAC is appended only when one is
            // stored, so the list can be saved back unchanged.
            val isInstall = PrefUtils.get("IS_INSTALL", ArrayList<String>())
            if (!TextUtils.isEmpty(PrefUtils.get("MAC_ADDRESS", ""))) {
                val install = PrefUtils.get("MAC_ADDRESS", "")
                isInstall.add(install)
            }
            PrefUtils.put("IS_INSTALL", isInstall)
            // Closes the activities tracked by AppManager before the dashboard is opened.
            AppManager.getAppManager().finishAllActivity()
            startActivity<DashboardActivity>()
        }

        reselect.click {
            startActivity<SelectMountMethodActivity>()
            finish()
        }


        adapter = GuideViewPagerAdapter(views)

        vp_guide.adapter = adapter
        vp_guide.addOnPageChangeListener(PageChangeListener())
        // Requires ll to have at least pics.size children; otherwise getChildAt returns null and
        // the cast throws.
        initDots()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
        // Position 8 is past the last page (7) with the default eight layouts, and ViewPager
        // clamps it to the final page, where the action buttons appear.
        skip.click { vp_guide.currentItem = 8 }
    }

    private fun initDots() {
        dots = arrayOfNulls(pics.size)
        for (i in pics.indices) {
            dots[i] = ll.getChildAt(i) as ImageView
            dots[i]?.isEnabled = false
            dots[i]?.tag = i
        }
        // All dots are first disabled and then only the first is enabled, which matches the pager
        // starting on page 0.
        currentIndex = 0
        dots[currentIndex]?.isEnabled = true
    }

    private fun setCurDot(positon: Int) {
        if (positon < 0 || positon > pics.size || currentIndex == positon) {
            return
        }
        dots[positon]?.isEnabled = true
        dots[currentIndex]?.isEnabled = false
        currentIndex = positon
    }


    private inner class PageChangeListener : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // On pages 0 to 6, skip is shown and both action buttons are hidden, and only page 0
            // keeps the toolbar. Page 7 reverses this and shows reselect and ready_to_use.
            when (position) {
                0 -> {
                    toolbar.visibility = View.VISIBLE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                1 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }

                2 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                3 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                4 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                5 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                6 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.GONE
                    ready_to_use.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                7 -> {
                    toolbar.visibility = View.GONE
                    reselect.visibility = View.VISIBLE
                    ready_to_use.visibility = View.VISIBLE
                    skip.visibility = View.GONE
                }
            }
            setCurDot(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wall_mount_guide
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back moves the pager one page left and consumes the key. For example, from page
                // 3 it goes to page 2 and returns true. On page 0 the key falls through to the
                // default handling.
                if (currentIndex > 0) {
                    vp_guide.currentItem = currentIndex - 1
                } else {
                    return super.onKeyDown(keyCode, event)
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dataObserver() {
    }

    /**
     * The order of the entries sets the page order; the last layout is the page where the action
     * buttons are shown.
     */
    protected open val pics = intArrayOf(
        R.layout.wall_mount_guide_view1,
        R.layout.wall_mount_guide_view2, R.layout.wall_mount_guide_view3,
        R.layout.wall_mount_guide_view4, R.layout.wall_mount_guide_view5,
        R.layout.wall_mount_guide_view6, R.layout.wall_mount_guide_view7,
        R.layout.install_mount_guide_view
    )
}
