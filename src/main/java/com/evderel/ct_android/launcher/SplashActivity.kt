/*
 * Shows a progress spinner on launch, resets two OduApplication flags, starts App Center analytics
 * and crash reporting, and after one second routes to model selection or login based on saved
 * preferences. init drives this sequence. The routing runs in a Handler callback that onDestroy
 * cancels, so leaving the splash early means no next screen opens. The splash finishes itself
 * right after it starts the next activity.
 */
package com.evderel.ct_android.launcher

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.select_model.SelectModelActivity
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.nx.kv.commonutils.PrefUtils
import org.jetbrains.anko.startActivity

/**
 * 歡迎頁
 */
class SplashActivity : BaseActivity(){
    /**
     * Shared state: delay1sec posts the routing callback on this Handler, and onDestroy clears it.
     */
    private val handler = Handler()
    /**
     * Stays null until showProgress looks the view up, and onDestroy only hides it when that
     * lookup found it.
     */
    private var progressBar: ProgressBar? = null
    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun dataObserver() {
    }

    /**
     * Both OduApplication flags are set to false before any routing is scheduled.
     */
    override fun init(savedInstanceState: Bundle?) {
        OduApplication.isNeedShowOduNotFound=false
        OduApplication.isLogin = false
        showProgress()
        delay1sec()
        checkAnalyticSandCrashes()
    }

    private fun checkAnalyticSandCrashes(){
        AppCenter.start(application,"<APP_CENTER_APP_SECRET>", Analytics::class.java, Crashes::class.java);

    }

    /**
     * IS_INSTALL and AUTHID are read when the callback is scheduled, but MODEL is read only when
     * it fires one second later. MODEL 0 always opens SelectModelActivity. For 1, 2 and 3,
     * LoginActivity opens with the last IS_INSTALL entry as "LastMac" only if authId is non-empty
     * and the list has entries; otherwise SelectModelActivity opens. Example: MODEL 2, a non-empty
     * AUTHID and list [A, B] open LoginActivity with LastMac B. Any other MODEL value starts
     * nothing.
     */
    private fun delay1sec(){
        val list = PrefUtils.get("IS_INSTALL", arrayListOf<String>())
        val authId = PrefUtils.get("AUTHID", "")
        handler.postDelayed({
            val model= PrefUtils.get("MODEL", 0)
            when(model){
                0-> {

                    startActivity<SelectModelActivity>()
                }
                1-> {

                    if (!TextUtils.isEmpty(authId)&&list.size>0){
                        startActivity<LoginActivity>("LastMac" to list[list.size-1])
                    }else{
                        startActivity<SelectModelActivity>()
                    }

                }
                2->{
                    if (!TextUtils.isEmpty(authId)&&list.size>0){
                        startActivity<LoginActivity>("LastMac" to list[list.size-1])
                    }else{
                        startActivity<SelectModelActivity>()
                    }
                }
                3->{
                    if (!TextUtils.isEmpty(authId)&&list.size>0){
                        startActivity<LoginActivity>("LastMac" to list[list.size-1])
                    }else{
                        startActivity<SelectModelActivity>()
                    }
                }
            }
            // Runs after every branch, including an unmatched MODEL value, so the splash never
            // stays on the back stack.
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the delay drops the pending routing.
        handler.removeCallbacksAndMessages(null)
        if (progressBar != null) {
            hideProgress()
        }
    }

    private fun showProgress() {
        progressBar = findViewById(R.id.progressBar)
        if (progressBar != null) {
            progressBar!!.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        if (progressBar != null && progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
    }

    /**
     * The default back handling finishes the activity first, then fin_anim and fout_anim are
     * applied as its exit transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim)
    }
}
