/*
 * Runs a seven-page pole-mount installation guide in a ViewPager, with a row of dot indicators
 * that tracks the selected page. PageChangeListener switches the toolbar, skip, reselect and ready
 * buttons for each page and then moves the dot through setCurDot. currentIndex holds the selected
 * page and also drives back-key navigation. On the last page, ready_to_use stores the saved MAC
 * address in the IS_INSTALL preference list and restarts at DashboardActivity, while reselect
 * returns to mount-method selection.
 */
package com.evderel.ct_android.page.select_install

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.launcher.GuideViewPagerAdapter
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.select_model.SelectMountMethodActivity
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_pole_mount_guide.*
import org.jetbrains.anko.startActivity

class PoleMountGuideActivity : BaseActivity() {

    companion object {
        /**
         * The order here is the page order. Its size sets how many dots initDots reads, so ll
         * needs at least this many ImageView children.
         */
        private val pics = intArrayOf(
            R.layout.pole_mount_guide_view1,
            R.layout.pole_mount_guide_view2,
            R.layout.pole_mount_guide_view3,
            R.layout.pole_mount_guide_view4,
            R.layout.pole_mount_guide_view5,
            R.layout.pole_mount_guide_view6,
            R.layout.install_mount_guide_view
        )
    }


    private var adapter: GuideViewPagerAdapter? = null
    /**
     * Filled in initDots from ll's children. The index matches the page index.
     */
    private lateinit var dots: Array<ImageView>
    /**
     * Starts at 0 and is changed only through initDots and setCurDot.
     */
    private var currentIndex: Int = 0
    private var views: MutableList<View>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pole_mount_guide
    }

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        initToolbar()
        views = ArrayList()
        run {
            pics.forEach {
                val view = LayoutInflater.from(this).inflate(it, null)
                views?.add(view)
            }
        }
        ready_to_use.click {
            // IS_INSTALL defaults to an empty list. The MAC is appended only when non-empty, with
            // no check for an existing entry, so repeated taps add the same address again.
            val isInstall = PrefUtils.get("IS_INSTALL", mutableListOf<String>())
            if (!TextUtils.isEmpty( PrefUtils.get("MAC_ADDRESS", ""))) {
                isInstall.add( PrefUtils.get("MAC_ADDRESS", ""))
            }
            PrefUtils.put("IS_INSTALL", isInstall)
            // Activities tracked by AppManager are finished before the dashboard opens, so this
            // guide cannot be returned to.
            AppManager.getAppManager().finishAllActivity()
            startActivity<DashboardActivity>()
        }
        reselect.click {
            startActivity<SelectMountMethodActivity>()
            finish()
        }

        // 初始化页面
        adapter = GuideViewPagerAdapter(views)
        vp_guide.adapter = adapter
        // onPageSelected is not called for the initial page 0, which is why initDots sets the
        // starting dot itself.
        vp_guide.addOnPageChangeListener(PageChangeListener())

        // 初始化底部小点
        initDots()

    }


    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
        skip.click {
            // The adapter holds seven pages (0–6). ViewPager clamps 7 to the last index, 6, so
            // onPageSelected(6) shows the final buttons.
            vp_guide.currentItem = 7
        }
    }

    /**
     * 初始化底部小点
     */
    private fun initDots() {
        // Every null slot is replaced in the loop below before any dot is read.
        dots = arrayOfNulls<ImageView>(pics.size) as Array<ImageView>
        for (i in pics.indices) {
            dots[i] = ll.getChildAt(i) as ImageView
            // A disabled dot marks a page that is not current. Only the current page's dot is
            // enabled.
            dots[i].isEnabled = false
            dots[i].tag = i
        }

        currentIndex = 0
        dots[currentIndex].isEnabled = true
    }

    /**
     * 当前页面的圆点样式
     */
    private fun setCurDot(position: Int) {
        // Returning when the page is already current matters. Otherwise the same dot would be
        // enabled and then disabled again, leaving no dot lit.
        if (position < 0 || position > pics.size || currentIndex == position) {
            return
        }
        // For example, moving from page 2 to 3 enables dot 3, disables dot 2 and sets currentIndex
        // to 3.
        dots[position].isEnabled = true
        dots[currentIndex].isEnabled = false
        currentIndex = position
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
            // Only page 0 shows the toolbar. Pages 0–5 offer skip, and page 6 swaps skip for
            // reselect and ready_to_use.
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
                    reselect.visibility = View.VISIBLE
                    ready_to_use.visibility = View.VISIBLE
                    skip.visibility = View.GONE
                }

            }
            // The dot moves after the buttons are updated, so currentIndex still holds the
            // previous page until this call.
            setCurDot(position)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps one page and consumes the event, for example page 3 goes to 2. On page 0
            // the default handling runs.
            if (currentIndex > 0) {
                vp_guide.currentItem = currentIndex - 1
                return true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * No LiveData is observed, because this guide works only from local layouts and preferences.
     */
    override fun dataObserver() {

    }

}
