/*
 * Shows one internet-info entry in full. The toolbar title and body text come from the
 * bundle_result extra under the title and result keys, as the info screen's row click stores them.
 * Both are read once in init and logged; a missing extra or key leaves that view with null text,
 * which shows as empty. The toolbar's back button only finishes the screen.
 */
package com.evderel.ct_android.page.internet_information

import android.os.Bundle

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.blankj.utilcode.util.LogUtils

import kotlinx.android.synthetic.main.activity_eid_result.*

class InternetInfoResultActivity : BaseActivity() {
    private var result: String?=null
    private var title:String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_eid_result
    }

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        title = intent.getBundleExtra("bundle_result")?.getString("title")
        result = intent.getBundleExtra("bundle_result")?.getString("result")
        LogUtils.i("title :"+title+" result:"+result)
        updateResult(title, result)
    }

    override fun dataObserver() {

    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun updateResult(tv_title:String?, tv_result:String?){
        setTxtTitle(tv_title)
        setTxtResult(tv_result)
    }

    private fun setTxtTitle(toolBarTitle:String?){
        toolbar_title.text = toolBarTitle
    }

    private fun setTxtResult(result:String?){
        txt_result.text = result
    }

}
