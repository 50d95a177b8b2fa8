/*
 * Sets up process-wide state at startup: onCreate stores the instance and application context in
 * the companion, sets a framework warning flag on newer SDKs, configures the shared BleManager and
 * initialises PrefUtils. The companion fields are plain mutable globals, so instance stays null
 * until onCreate has run.
 */
package com.evderel.ct_android

import android.content.Context
import android.os.Build
import com.evderel.ct_android.bean.SignalStrengthBean
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.commonutils.PrefUtils

class OduApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        closeAndroidPDialog()
        initBle()
        PrefUtils.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    private fun closeAndroidPDialog() {
        //关闭所有的警告弹窗
        if (Build.VERSION.SDK_INT > 26) {
            try {
                val aClass =
                    Class.forName("android.content.pm.PackageParser\$Package").getDeclaredConstructor(String::class.java)
                aClass.isAccessible = true
            } catch (e: Exception) {
                LogUtils.e(e)
            }
            // Gets the current ActivityThread through its static currentActivityThread method and
            // sets its mHiddenApiWarningShown flag to true; failures here are swallowed silently,
            // unlike the logged block above.
            try {
                val cls = Class.forName("android.app.ActivityThread")
                val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
                declaredMethod.isAccessible = true
                val activityThread = declaredMethod.invoke(null)
                val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
                mHiddenApiWarningShown.isAccessible = true
                mHiddenApiWarningShown.setBoolean(activityThread, true)
            } catch (e: Exception) {
            }
        }

    }


    private fun initBle() {
        // init must come before the chained settings: 0 reconnect attempts at a 5000 ms interval,
        // 20000 ms connect timeout, 60000 ms operation timeout.
        BleManager.getInstance().init(this@OduApplication)
        BleManager.getInstance().enableLog(true)
            .setReConnectCount(0, 5000)
            .setConnectOverTime(20000)
            .setOperateTimeout(60000)
    }


    companion object {

        var isNeedShowOduNotFound = false
        var isLogin = false
        var currentActivity: Int = 0
        var signalMutableList: MutableList<SignalStrengthBean> = mutableListOf()
        /**
         * Only this class assigns it, in onCreate.
         */
        var instance: OduApplication? = null
            private set
        private lateinit var context: Context
    }

}
