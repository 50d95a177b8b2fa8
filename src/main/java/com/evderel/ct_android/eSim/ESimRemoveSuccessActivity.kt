/*
 * Confirms an eSIM removal; its button ends the current activities and opens
 * NetworkAvailableActivity.
 */
package com.evderel.ct_android.eSim

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager

import org.jetbrains.anko.startActivity

class ESimRemoveSuccessActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_esim_remove_success

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        findViewById<Button>(R.id.next).click {
            // AppManager closes the current activities before the next screen starts. The extras
            // passed are isExitProfile false, HttpReq empty and isNeedEnable false.
            AppManager.getAppManager().finishAllActivity()
            startActivity<NetworkAvailableActivity>(
                "isExitProfile" to false,
                "HttpReq" to "",
                "isNeedEnable" to false
            )
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * No LiveData is observed here.
     */
    override fun dataObserver() {

    }
}
