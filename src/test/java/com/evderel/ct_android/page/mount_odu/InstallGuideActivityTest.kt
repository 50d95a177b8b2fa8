/*
 * Runs the install guide to its end on a saved RTL6300 with a stored AUTHID, then starts the app
 * again to check that the splash screen routes to the login of that same ODU.
 */
package com.evderel.ct_android.page.mount_odu

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.launcher.SplashActivity
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InstallGuideActivityTest : OduTest() {

    @Test
    fun afterReadyToUseANewStartGoesToTheLoginOfThatOdu() {
        saveOdu(1, "RTL6300", "RTL6300")
        PrefUtils.put("AUTHID", "auth-of-the-last-login")
        val guide = open(InstallGuideActivity::class.java)
        // Skip jumps straight to page index 5, where go_app is the button that finishes the guide
        // and opens the dashboard.
        guide.findViewById<View>(R.id.skip).performClick()
        assertEquals(5, guide.findViewById<ViewPager>(R.id.vp_guide).currentItem)
        guide.findViewById<View>(R.id.go_app).performClick()
        assertTrue(guide.isFinishing)
        assertEquals(DashboardActivity::class.java.name, nextScreen(guide))

        val splash = open(SplashActivity::class.java)
        idle(1000)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The splash passes the saved ODU's MAC as LastMac, the extra LoginActivity uses to find
        // and link it.
        assertEquals(OduStandIn.get().mac(), next.getStringExtra("LastMac"))
    }
}
