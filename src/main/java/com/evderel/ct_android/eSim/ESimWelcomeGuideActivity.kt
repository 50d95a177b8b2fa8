/*
 * Shows a three-page swipeable guide before the device connection flow. init inflates each layout
 * in pics into a page view, hands the list to GuideViewPagerAdapter on the ViewPager, binds a
 * PageChangeListener, and then initDots pulls the indicator ImageViews out of the ll container.
 * currentIndex is the shared state: setCurDot moves the highlight and updates it on each page
 * change, and onKeyDown reads it to step back one page. The go_app button is shown only on the
 * last page and leads to ConnectOduActivity.
 */
package com.evderel.ct_android.eSim

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.launcher.GuideViewPagerAdapter
import com.evderel.ct_android.page.qrcode.ConnectOduActivity
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import org.jetbrains.anko.startActivity

class ESimWelcomeGuideActivity : BaseActivity() {

    /**
     * One entry per page, taken from the children of ll; an enabled dot is the highlighted one.
     */
    private lateinit var dots: Array<ImageView?>
    private var currentIndex = 0
    private var views: MutableList<View>? = null

    private var adapter: GuideViewPagerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome_esim_guide
    }

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        initToolbar()
        views = ArrayList()

        // 初始化引导图片列表
        for (i in pics.indices) {
            // Inflating with a null parent means the root layout parameters of each page layout
            // are not applied.
            val iv = LayoutInflater.from(this).inflate(pics[i], null)
            views?.add(iv)
        }

//给“马上体验”按钮注册监听器
        findViewById<Button>(R.id.go_app).click {
            startActivity<ConnectOduActivity>()
            // Finishing removes the guide from the back stack, so pressing back in
            // ConnectOduActivity does not return here.
            finish()
        }
//初始化ViewPager
        adapter = GuideViewPagerAdapter(views)

        findViewById<ViewPager>(R.id.vp_guide).adapter = adapter
        //绑定回调
        findViewById<ViewPager>(R.id.vp_guide).addOnPageChangeListener(PageChangeListener())
        //初始化底部小点
        initDots()
    }

    //初始化Toolbar
    private fun initToolbar() {

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // 跳过
        findViewById<ConstraintLayout>(R.id.skip).click {
            // Index 2 is the last of the three pages, the one where onPageSelected shows the
            // go_app button.
            findViewById<ViewPager>(R.id.vp_guide).currentItem = 2
        }
    }

    override fun dataObserver() {
    }



    private fun initDots() {
        val ll = findViewById<LinearLayout>(R.id.ll)
        //创建底部小点
        dots = arrayOfNulls(pics.size)
        for (i in dots.indices) {
            // The layout must give ll at least pics.size children that are ImageViews, one per
            // page, in page order.
            dots[i] = ll.getChildAt(i) as ImageView
            dots[i]?.isEnabled = false//都设为灰色
            dots[i]?.tag = i//设置位置tag，方便取出与当前位置对应
        }
        currentIndex = 0
        dots[currentIndex]?.isEnabled = true//设置为高亮
    }

    /**
     * 设置当前的引导页
     */
    private fun setCurDot(positon: Int) {
        // Selecting the page that is already current returns early, so its dot is not switched on
        // and then off again.
        if (positon < 0 || positon > pics.size || currentIndex == positon) {
            return
        }
        dots[positon]?.isEnabled = true
        dots[currentIndex]?.isEnabled = false

        currentIndex = positon
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(pos: Int) {
            val button = findViewById<Button>(R.id.go_app)
            when (pos) {
                // Pages 0 and 1 hide the button and page 2 shows it; any other position leaves its
                // visibility unchanged.
                0 -> button.visibility = View.GONE
                1 -> button.visibility = View.GONE
                2 -> button.visibility = View.VISIBLE
            }
            setCurDot(pos)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, on page 2 back moves to page 1 and consumes the key; on page 0 it falls
            // through to the default handling.
            if (currentIndex > 0) {
                findViewById<ViewPager>(R.id.vp_guide).currentItem = currentIndex - 1

                return true
            }
            return super.onKeyDown(keyCode, event)

        } else {
            return super.onKeyDown(keyCode, event)

        }
    }

    companion object {

        private val pics = intArrayOf(R.layout.sim_guide_view3, R.layout.sim_guide_view4, R.layout.activity_power_on)

    }
}
