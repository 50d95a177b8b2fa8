/*
 * Lists the signal strength readings from OduApplication.signalMutableList in a vertical
 * RecyclerView, newest first, because the list is reversed before it reaches the adapter. init
 * must set up the lateinit adapter before the data is added.
 */
package com.evderel.ct_android.page.mount_odu

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity

class SignalStrengthResultActivity : BaseActivity() {
	
	override fun getLayoutId(): Int = R.layout.activity_signal_strength_result
	
	lateinit var signalStrengthResultAdapter: SignalStrengthResultAdapter
	
	override fun init(savedInstanceState: Bundle?) {
		initToolbar()
		initRecyclerView()
		//信号强度集合添加数据
		signalStrengthResultAdapter.addSignalStrengthResult(OduApplication.signalMutableList.reversed())
	}
	
	private fun initRecyclerView() {
		signalStrengthResultAdapter = SignalStrengthResultAdapter(this)
		findViewById<RecyclerView>(R.id.recycler_view).adapter = signalStrengthResultAdapter
		findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(
			this,
			RecyclerView.VERTICAL,
			false
		)
	}
	
	private fun initToolbar(){
		// The toolbar's back arrow closes the screen.
		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
	}
	
	override fun dataObserver() {
	}
}
