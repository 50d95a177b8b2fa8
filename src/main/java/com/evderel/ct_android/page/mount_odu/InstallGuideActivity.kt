/*
 * Runs a six-page swipeable install guide built from inflated layouts, with a row of dot
 * indicators tracking the current page. init inflates each layout in order, hands the views to
 * GuideViewPagerAdapter, registers PageChangeListener and then calls initDots. After that, each
 * page change updates the toolbar icon, the skip and go_app visibility and the highlighted dot
 * through setCurDot. currentIndex is shared state: setCurDot writes it, and the toolbar button and
 * the back key read it to step one page back. The final button stores the saved MAC address in the
 * install list, clears the activity stack and opens the dashboard.
 */
package com.evderel.ct_android.page.mount_odu

import android.annotation.SuppressLint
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
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_install_guide.*
import org.jetbrains.anko.startActivity

class InstallGuideActivity : BaseActivity() {
    companion object {
        /**
         * Array order is page order, and its size also sets how many dot children ll must hold.
         */
        private val pics = intArrayOf(R.layout.install_guide_view1, R.layout.install_guide_view2,
                R.layout.install_guide_view3, R.layout.install_guide_view4,
                R.layout.install_guide_view5, R.layout.install_guide_view6)

    }
    /**
     * Index of the enabled dot, kept equal to the selected page by setCurDot.
     */
    private var currentIndex: Int = 0
    private lateinit var dots: Array<ImageView>
    private lateinit var adapter: GuideViewPagerAdapter
    private var views: MutableList<View>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_install_guide
    }

    override fun dataObserver() {
    }

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        initToolbar()
        views = ArrayList()

        val len = pics.size
        for (i in 0 until len) {

            val v = LayoutInflater.from(this).inflate(pics[i], null)
            views?.add(v)

        }

        //go app
        go_app.click {
            // Loads the stored install list, empty by default; the current address is appended
            // only when it is non-empty, and the list is not checked for an entry already present.
            var mac_address: ArrayList<String> = PrefUtils.get("IS_INSTALL", ArrayList<String>())
            if (!TextUtils.isEmpty(PrefUtils.get("MAC_ADDRESS", ""))) {
                 var mac:String=PrefUtils.get("MAC_ADDRESS", "")
                mac_address.add(mac)
            }
            PrefUtils.put("IS_INSTALL", mac_address)
            // Finishing every tracked activity first leaves the dashboard as the only screen, so
            // pressing back does not return to the guide.
            AppManager.getAppManager().finishAllActivity()
            startActivity<DashboardActivity>()
        }


        adapter = GuideViewPagerAdapter(views)
        vp_guide.adapter = adapter
        vp_guide.addOnPageChangeListener(PageChangeListener())
        initDots()


    }

    @SuppressLint("ResourceType")
    private fun initToolbar() {
        toolbar.setNavigationOnClickListener {
            // Example: on page 3 this moves to page 2; on page 0 it closes the screen.
            if (currentIndex > 0) vp_guide.currentItem = currentIndex - 1 else finish()
        }

        skip.click {
            // 5 is the last index of the six pages, so skip jumps straight to the page that shows
            // go_app.
            vp_guide.currentItem = 5

        }

    }

    /**
     * 初始化图标
     */
    private fun initDots() {
        // Requires ll to hold at least pics.size ImageView children in page order; otherwise the
        // cast throws.
        dots = Array(pics.size) { ll.getChildAt(it) as ImageView }

        for (i in dots.indices) {
            dots[i].isEnabled = false
            dots[i].tag = i
        }
        currentIndex = 0
        // Exactly one dot is enabled at a time, starting with page 0.
        dots[currentIndex].isEnabled = true
    }

    private fun setCurView(position: Int) {
        if (position < 0 || position >= pics.size) {
            return
        }

    }

    private fun setCurDot(positon: Int) {
        // Returning when the page is unchanged stops the same dot from being enabled and then
        // disabled, which would leave no dot lit.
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

            // Pages 0 and 5 show the back icon and pages 1 to 4 hide it; only page 5 swaps skip
            // for go_app.
            when (position) {
                0 -> {
                    toolbar.setNavigationIcon(R.drawable.ic_back_normal)
                    skip.visibility = View.VISIBLE
                    go_app.visibility = View.GONE
                }
                1 -> {
                    toolbar.navigationIcon = null
                    skip.visibility = View.VISIBLE
                    go_app.visibility = View.GONE
                }
                2 -> {
                    toolbar.navigationIcon = null
                    skip.visibility = View.VISIBLE
                    go_app.visibility = View.GONE
                }
                3 -> {
                    toolbar.navigationIcon = null
                    skip.visibility = View.VISIBLE
                    go_app.visibility = View.GONE

                }
                4 -> {
                    toolbar.navigationIcon = null
                    skip.visibility = View.VISIBLE
                    go_app.visibility = View.GONE
                }

                5 -> {
                    toolbar.setNavigationIcon(R.drawable.ic_back_normal)
                    skip.visibility = View.GONE
                    go_app.visibility = View.VISIBLE
                }
            }

            setCurDot(position)
        }
    }

    /**
     * The back key matches the toolbar button: from page 2 it moves to page 1 and consumes the
     * event, while on page 0 the default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentIndex > 0) {
                vp_guide.currentItem = currentIndex - 1
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
