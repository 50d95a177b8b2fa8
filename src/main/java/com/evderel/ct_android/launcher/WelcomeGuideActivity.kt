/*
 * Runs a swipeable guide of the layouts in pics inside a ViewPager, with a row of dot indicators,
 * and opens ConnectOduActivity from the skip control or the go_app button. init inflates each
 * layout, hands the views to GuideViewPagerAdapter, registers PageChangeListener and then binds
 * the dots. Each page change toggles skip and go_app and calls setCurDot, which keeps currentIndex
 * matched to the shown page. onKeyDown reads currentIndex to step back one page on Back.
 * Subclasses can override pics to change which pages are shown.
 */
package com.evderel.ct_android.launcher

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.page.qrcode.ConnectOduActivity
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import kotlinx.android.synthetic.main.activity_welcome_guide.*
import org.jetbrains.anko.startActivity

/**
 * 歡迎頁面
 */
open class WelcomeGuideActivity : BaseActivity() {
    /**
     * One ImageView per page, taken from the children of ll; the enabled dot marks the current
     * page.
     */
    private lateinit var dots: Array<ImageView?>
    /**
     * Index of the page whose dot is enabled. It starts at 0 and only setCurDot changes it
     * afterward.
     */
    private var currentIndex: Int = 0
    private var adapter:GuideViewPagerAdapter?=null
    private var views:MutableList<View>?=null
    override fun getLayoutId(): Int = R.layout.activity_welcome_guide

    override fun dataObserver() {
    }

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        initToolbar()
        views=ArrayList()
        val length = pics.size
        for (i in 0 until length){
            // Inflated with a null parent, so each page gets no layout params until the pager
            // attaches it.
            val view = LayoutInflater.from(this).inflate(pics[i], null)
            views?.add(view)
        }
        // Neither this button nor skip finishes the guide, so Back from ConnectOduActivity returns
        // to it.
        go_app.click {
            startActivity<ConnectOduActivity>()

        }
        adapter= GuideViewPagerAdapter(views)
        vp_guide.adapter=adapter
        vp_guide.addOnPageChangeListener(PageChangeListener())
        initDots()
    }

    private fun initToolbar(){
        skip.click {
            startActivity<ConnectOduActivity>()

        }
    }

    /**
     * Expects ll to hold at least pics.size children, each an ImageView, or the cast throws. Every
     * dot starts disabled and tagged with its index, then dot 0 is enabled to match the first
     * page.
     */
    private fun initDots(){
        dots= arrayOfNulls(pics.size)
        for (i in dots.indices){
            dots[i]= ll.getChildAt(i) as ImageView
            dots[i]?.isEnabled=false
            dots[i]?.tag=i
        }
        currentIndex=0
        dots[currentIndex]?.isEnabled=true
    }

    private fun setCurView(position:Int){
        if (position<0|| position >=pics.size){
            return
        }
    }

    /**
     * Returns early when position equals currentIndex, so one dot is not enabled and then disabled
     * in the same call. Example: moving from page 1 to page 3 enables dot 3, disables dot 1 and
     * sets currentIndex to 3.
     */
    private fun setCurDot(position:Int){
        if (position<0 || position>pics.size|| currentIndex==position){
            return
        }
        dots[position]?.isEnabled=true
        dots[currentIndex]?.isEnabled=false

        currentIndex=position
    }

    /**
     * On any page after the first, Back moves the pager one page left and consumes the key. For
     * example, currentIndex 2 goes to page 1. On the first page, default Back handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode==KeyEvent.KEYCODE_BACK){
            if (currentIndex> 0) {
                vp_guide.currentItem=currentIndex-1
                true
            }
            else super.onKeyDown(keyCode, event)
        }else
            super.onKeyDown(keyCode, event)
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * Pages 0 to 3 show skip and hide go_app, and only page 4, the last of the default pics,
         * swaps them. A position outside 0 to 4 leaves both controls as they were.
         */
        override fun onPageSelected(position: Int) {
            when(position){
                0-> {
                    go_app.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                1-> {
                    go_app.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                2-> {
                    go_app.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                3-> {
                    go_app.visibility = View.GONE
                    skip.visibility = View.VISIBLE
                }
                4-> {
                    go_app.visibility = View.VISIBLE
                    skip.visibility =View.GONE
                }
            }
            setCurDot(position)
        }

    }

    /**
     * The order here sets both the page order and the dot count, and the last entry is the page
     * that reveals go_app.
     */
    protected open val pics = intArrayOf(R.layout.guide_view1, R.layout.guide_view2, R.layout.guide_view3, R.layout.guide_view4, R.layout.activity_power_on)
}
