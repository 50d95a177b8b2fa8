/*
 * Hosts a zxing CaptureFragment that decodes a code from the camera; its analyze callback packs
 * the outcome into a result Intent and finishes, so every scan, decoded or failed, ends this
 * screen.
 */
package com.evderel.ct_android.page.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.widget.StatusBarUtil
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * Scans the QR label of the ODU and hands the text back to StartScanCodeActivity.
 */
class ScanCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Created in init; null only before init runs.
     */
    private var captureFragment: CaptureFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_code
    }

    override fun init(savedInstanceState: Bundle?) {
        captureFragment = CaptureFragment()
        // Arguments must be set before the fragment is added, which the commit below does.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.scan_code_layout)
        captureFragment?.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment!!).commit()
        // The back arrow finishes without setResult, so the caller gets RESULT_CANCELED.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun dataObserver() {
    }

    private var analyzeCallback: CodeUtils.AnalyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            setScanResult(CodeUtils.RESULT_SUCCESS, result)
        }

        override fun onAnalyzeFailed() {
            // A failed decode still returns RESULT_OK; the failure shows only in the result type,
            // with an empty string.
            setScanResult(CodeUtils.RESULT_FAILED, "")
        }
    }

    /**
     * The caller reads result_type (1 decoded, 2 failed) and result_string from the extras.
     */
    private fun setScanResult(type: Int, result: String) {
        val bundle = Bundle()
        bundle.putInt(CodeUtils.RESULT_TYPE, type)
        bundle.putString(CodeUtils.RESULT_STRING, result)
        setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
        // Finishing here hands the result to the caller at once.
        finish()
    }
}
