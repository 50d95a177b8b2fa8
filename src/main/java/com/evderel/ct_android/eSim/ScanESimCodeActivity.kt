/*
 * Scans a QR code and routes the result. init places a ZXing CaptureFragment, customised with
 * scan_code_layout, into fl_my_container and gives it analyzeCallback. A code that contains the
 * LPA: marker goes on to DownloadingActivity as op_arg. Any other code, or a failed decode, shows
 * a format dialog whose confirm button returns to NetworkAvailableActivity.
 */
package com.evderel.ct_android.eSim

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.widget.DialogUtils
import com.evderel.ct_android.widget.StatusBarUtil
import com.blankj.utilcode.util.LogUtils
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.jetbrains.anko.startActivity

class ScanESimCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightMode(this)
    }


    private var captureFragment: CaptureFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_esim_code
    }

    override fun init(savedInstanceState: Bundle?) {
        captureFragment = CaptureFragment()
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.scan_code_layout)
        // analyzeCallback is a property initialised when the activity object is constructed, so it
        // already exists when init hands it to the fragment.
        captureFragment?.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment!!).commit()
        initToolbar()

    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun dataObserver() {

    }

    /**
     * 二维码解析回调函数
     */
    private var analyzeCallback: CodeUtils.AnalyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            LogUtils.i("结果" + result)
            // Matches the marker anywhere in the text, not only at the start.
            if (result.contains("LPA:")) {
                //截取去掉关键标识的内容
                val op_arg = result.replaceFirst("LPA:", "")
                // replaceFirst drops only the first occurrence of the marker, wherever it sits;
                // for example "xLPA:abc" becomes "xabc".
                startActivity<DownloadingActivity>("op_arg" to op_arg)
                // Finishing here and in the dialog handlers keeps this scanner off the back stack.
                finish()
            } else {
                DialogUtils.getInstance()?.showGeneralDialog(this@ScanESimCodeActivity,
                        getString(R.string.match_the_ODU_format_title), getString(R.string.match_the_ODU_format), getString(R.string.OK)) { _, _ ->
                    startActivity<NetworkAvailableActivity>()
                    finish()
                }
            }

        }

        // A decode failure is handled the same way as a code without the marker.
        override fun onAnalyzeFailed() {
            DialogUtils.getInstance()?.showGeneralDialog(this@ScanESimCodeActivity,
                    getString(R.string.match_the_ODU_format_title), getString(R.string.match_the_ODU_format), getString(R.string.OK)) { _, _ ->
                startActivity<NetworkAvailableActivity>()
                finish()
            }
        }
    }

}
