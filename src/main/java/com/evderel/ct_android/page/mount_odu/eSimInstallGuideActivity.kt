/*
 * Runs a six-page swipe guide that ends with a button, which records the current device and opens
 * the dashboard. init inflates one view per layout in pics, gives the views to the ViewPager
 * adapter and wires page changes to PageChangeListener. The listener sets the toolbar icon and the
 * skip and finish buttons for each page, then moves the highlighted dot. currentIndex tracks the
 * selected page and is shared by the dot logic, the toolbar arrow and the hardware back key, which
 * both step back one page before leaving.
 */
package com.evderel.ct_android.page.mount_odu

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
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class eSimInstallGuideActivity : BaseActivity() {
	private lateinit var adapter: GuideViewPagerAdapter
	
	companion object {
		/**
		 * This order sets both the page content and the dot count, and the dots are taken from the
		 * first pics.size children of R.id.ll.
		 */
		private val pics = intArrayOf(R.layout.install_guide_view1,
			R.layout.install_guide_view2,
			R.layout.esim_install_guide_view3,
			R.layout.install_guide_view4,
			R.layout.install_guide_view5,
			R.layout.install_guide_view6)
	}
	
	override fun getLayoutId(): Int = R.layout.activity_install_esim_guide

	private var views: MutableList<View>? = null
	private lateinit var dots: Array<ImageView?>
	private var currentIndex = 0
	
	override fun init(savedInstanceState: Bundle?) {
		StatusBarUtil.setLightMode(this)
		initToolbar()
		views = ArrayList()
		pics.forEach {
			val view = LayoutInflater.from(this).inflate(it, null)
			views?.add(view)
		}
		
		
		findViewById<Button>(R.id.go_app).click {
			// IS_INSTALL holds a list of MAC_ADDRESS values, and the current one is appended only
			// when it is non-empty, so an empty value leaves the saved list unchanged.
			val is_install_eSim = PrefUtils.get("IS_INSTALL", ArrayList<Any>())
			if (!PrefUtils.get("MAC_ADDRESS", "").isNullOrEmpty()){
				is_install_eSim.add(PrefUtils.get("MAC_ADDRESS", ""))
			}
			PrefUtils.put("IS_INSTALL", is_install_eSim)
			AppManager.getAppManager().finishAllActivity()
			startActivity<DashboardActivity>()
		}
		
		adapter = GuideViewPagerAdapter(views)
		findViewById<ViewPager>(R.id.vp_guide).adapter = adapter
		findViewById<ViewPager>(R.id.vp_guide).addOnPageChangeListener(PageChangeListener())
		initDots()
	}
	
	private fun initToolbar() {
		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			if (currentIndex > 0) {
				findViewById<ViewPager>(R.id.vp_guide).currentItem = currentIndex - 1
			} else {
				finish()
			}
		}
		
		findViewById<ConstraintLayout>(R.id.skip).click {
			// Skip jumps to index 5, the last of the six pages, where the finish button is shown.
			findViewById<ViewPager>(R.id.vp_guide).currentItem = 5
		}
	}
	
	/**
	 * 初始化点
	 */
	private fun initDots() {
		dots = arrayOfNulls(pics.size)
		
		// 循环取得小点图片
		for (i in 0 until pics.size) {
			// Dot i is the i-th child of R.id.ll cast to ImageView, so the layout must hold at
			// least pics.size image children or the cast fails.
			dots[i] = findViewById<LinearLayout>(R.id.ll).getChildAt(i) as ImageView
			dots[i]?.isEnabled = false// 都设为灰色
			dots[i]?.tag = i// 设置位置tag，方便取出与当前位置对应
		}
		
		currentIndex = 0
		dots[currentIndex]?.isEnabled = true // 设置为白色，即选中状态
	}
	
	private fun setCurView(index: Int) {
		if (index >= 0 && index < pics.size) {
			
		}
	}
	
	/**
	 * 设置当前的小点的位置
	 * @param positon 当前viewpager的位置
	 */
	private fun setCurDot(positon: Int) {
		// Nothing changes when position equals currentIndex. Otherwise, for example going from 1
		// to 2, dot 2 is enabled, dot 1 is disabled and currentIndex becomes 2.
		if (positon < 0 || positon > pics.size || currentIndex == positon) {
			return
		}
		
		dots[positon]?.isEnabled = true // 选中
		dots[currentIndex]?.isEnabled = false
		currentIndex = positon
	}
	
	
	private inner class PageChangeListener : ViewPager.OnPageChangeListener {
		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
		}
		
		/**
		 * Only pages 0 and 5 show the back arrow, and page 5 swaps skip for the finish button.
		 */
		override fun onPageSelected(position: Int) {
			val toolbar = findViewById<Toolbar>(R.id.toolbar)
			val skip = findViewById<ConstraintLayout>(R.id.skip)
			val go_app = findViewById<Button>(R.id.go_app)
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
					//顯示退回按鈕
					toolbar.setNavigationIcon(R.drawable.ic_back_normal)
					//隱藏skip按鈕
					skip.visibility = View.GONE
					//顯示完成按鈕
					go_app.visibility = View.VISIBLE
				}
			}
			
			setCurDot(position)
		}
		
		override fun onPageScrollStateChanged(state: Int) {
		}
	}
	
	
	override fun dataObserver() {
	}
	
	/**
	 * The back key mirrors the toolbar arrow: on page 3 it moves to page 2 and consumes the event,
	 * while on page 0 the default handling closes the screen.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentIndex > 0) {
				findViewById<ViewPager>(R.id.vp_guide).currentItem = currentIndex - 1
				return true
			} else {
				return super.onKeyDown(keyCode, event)
			}
		}
		return super.onKeyDown(keyCode, event)
	}
}
