/*
 * A ResetProgressBar bound to the dashboard. Its countdownfinish hook overwrites the AUTHID and
 * MODEL preferences, asks AppManager to finish all activities, then starts SplashActivity from the
 * dashboard.
 */
package com.evderel.ct_android.page.dashboard

import com.evderel.ct_android.launcher.SplashActivity
import com.evderel.ct_android.widget.ResetProgressBar
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils

import org.jetbrains.anko.startActivity

class DashboardCountDownProgressBar(val dashboardActivity: DashboardActivity) : ResetProgressBar(dashboardActivity,"",100000) {
    override fun countdownfinish() {
        PrefUtils.put("AUTHID", "")
        PrefUtils.put("MODEL", 0)
        AppManager.getAppManager().finishAllActivity()
        dashboardActivity.startActivity<SplashActivity>()
    }
}
