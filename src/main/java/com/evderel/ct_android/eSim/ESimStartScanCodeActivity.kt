/*
 * Entry screen whose scan button opens ScanESimCodeActivity.
 */
package com.evderel.ct_android.eSim

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.nx.kv.commonextensions.click

import org.jetbrains.anko.startActivity

class ESimStartScanCodeActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_start_scan_esim_code
    private val REQUEST_CODE = 111

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        findViewById<Button>(R.id.scan).click {
            // Finishing right after the start keeps this screen out of the back stack, so going
            // back from the scanner skips it.
            startActivity<ScanESimCodeActivity>()
            finish()
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun dataObserver() {

    }
}
