/*
 * Lets the user continue only once the device can reach the internet. Every 1.5 seconds while the
 * lifecycle binding lasts, init runs a DNS check, and NetworkAvailableCheck writes its result onto
 * the network_available button, enabling or disabling it. isJudgeNetwork gates the polling: it is
 * cleared once the scan screen starts and set again in onResume. The button either forwards an
 * existing profile request to DownloadingActivity or first asks for camera and storage
 * permissions.
 */
package com.evderel.ct_android.eSim

import android.Manifest
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.utils.NetWorkUtils
import com.blankj.utilcode.util.ToastUtils
import com.nx.kv.commonextensions.click
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit
import io.reactivex.Observable

class NetworkAvailableActivity : BaseActivity() {

    /**
     * Checked on every timer tick; false skips the DNS check without stopping the timer.
     */
    var isJudgeNetwork = true
    override fun onResume() {
        super.onResume()
        isJudgeNetwork = true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_network_available
    }

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        findViewById<Button>(R.id.network_available).click {
            // With isExitProfile set, the HttpReq string and the isNeedEnable flag from the
            // incoming intent pass straight on to DownloadingActivity.
            if (intent.getBooleanExtra("isExitProfile", false)) {
                startActivity<DownloadingActivity>(
                        "HttpReq" to intent.getStringExtra("HttpReq"), "isNeedEnable" to intent.getBooleanExtra("isNeedEnable", false))
                finish()
            } else {
                getPermissions()
            }

        }
        // bindToLifecycle ends the timer together with the activity lifecycle, and ticks are
        // observed on the main thread.
        Observable.interval(1500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (isJudgeNetwork)
                        // Each tick builds a new NetworkAvailableCheck that holds only a reference
                        // to this activity.
                        NetWorkUtils.isNetWorkAvailableOfDNS("www.baidu.com", NetworkAvailableCheck(this))
                }
    }

    override fun dataObserver() {

    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    //请求权限
    private fun getPermissions() {
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        startActivity<ESimStartScanCodeActivity>()
                        // This activity is not finished here, so returning to it resumes polling
                        // through onResume.
                        isJudgeNetwork = false
                    } else {
                        ToastUtils.showLong(getString(R.string.permission_denied))
                    }
                }
    }
}
