/*
 * Shows the screen reached once the scan flow connects. Its next button opens LoginActivity with
 * isReconnect false and finishes, so back does not return here.
 */
package com.evderel.ct_android.page.qrcode

import android.os.Bundle
import android.widget.Button
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.nx.kv.commonextensions.click
import org.jetbrains.anko.startActivity

class StartScanSuccessActivity: BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.next).click {
            startActivity<LoginActivity>("isReconnect" to false)
            finish()
        }
    }

    override fun dataObserver() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start_scan_success
    }
}
