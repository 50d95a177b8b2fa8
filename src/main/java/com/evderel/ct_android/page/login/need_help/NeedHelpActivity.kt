/*
 * Shows a fixed help layout whose toolbar navigation button closes the screen; no data is
 * observed.
 */
package com.evderel.ct_android.page.login.need_help

import android.os.Bundle
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_need_help.*

class NeedHelpActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_need_help
    }


    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
    }

    /**
     * initToolbar
     */
    private fun initToolbar() {
        // Finishing here returns to whichever screen opened this one.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }


    override fun dataObserver() {
    }

}
