/*
 * Base for the app's screens: each is added to AppManager on create and removed through
 * finishActivity on destroy, gets a transparent status bar in dark mode, and rebinds
 * BluetoothRtlManager to itself on every resume, so the manager holds the most recently resumed
 * screen's context.
 */
package com.evderel.ct_android.base

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.helper.BaseProgressBar
import com.evderel.ct_android.widget.StatusBarUtil
import com.nx.kv.commonutils.AppManager
import com.nx.kv.projectstructureutils.base.structure.XActivity

abstract class BaseActivity : XActivity() {

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {

        return super.onCreateView(name, context, attrs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)

        StatusBarUtil.setTransparentForWindow(this)
        StatusBarUtil.setDarkMode(this)
    }


    override fun onResume() {
        super.onResume()
        BluetoothRtlManager.getInstance()?.initContext(this)
    }

    // 销毁时将该Activity弹出栈
    override fun onDestroy() {
        super.onDestroy()
        AppManager.getAppManager().finishActivity(this)
        // A loading dialog still up would leak its window with the destroyed activity.
        progressbar?.dismiss()
    }

    private var progressbar: BaseProgressBar? = null

    override fun showLoading() {
        if (progressbar == null) {
            progressbar = BaseProgressBar(this)
        }
        // The dialog is created once and isShowing is checked, so repeated calls show a single
        // dialog; a finishing activity gets none.
        if (!isFinishing && !progressbar!!.isShowing) {
            progressbar?.show()
        }
    }

    override fun hideLoading() {
        progressbar?.dismiss()
    }


}
