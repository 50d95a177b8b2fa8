/*
 * Displays a fixed guidance layout; init only wires the toolbar, whose navigation button finishes
 * the activity, and no data is observed.
 */
package com.evderel.ct_android.page.mount_odu

import android.annotation.SuppressLint
import android.os.Bundle
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_find_good_place.*

class FindGoodPlaceActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_find_good_place
    }

    @SuppressLint("ResourceType")
    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
    }


    override fun dataObserver() {
    }


    /**
     * initToolbar
     */
    private fun initToolbar() {
        // Closing the activity is the only action this screen offers.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
