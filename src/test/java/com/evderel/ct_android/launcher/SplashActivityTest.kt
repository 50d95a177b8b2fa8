/*
 * Checks where SplashActivity sends the user, given what PrefUtils holds. route() sets up the
 * splash and runs one second of main-looper time so its delayed hand-off fires. It then asserts
 * the splash is finishing and returns the intent it started.
 */
package com.evderel.ct_android.launcher

import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.select_model.SelectModelActivity
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun route() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().let {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(true, it.isFinishing)
        shadowOf(it).nextStartedActivity
    }

    @Test
    fun nothingSavedGoesToTheModelChoice() {
        assertEquals(SelectModelActivity::class.java.name, route().component!!.className)
    }

    @Test
    fun aSavedInstalledOduGoesToItsLoginAndAModelWithoutLoginToTheModelChoice() {
        PrefUtils.put("MODEL", 2)
        PrefUtils.put("AUTHID", "abc")
        PrefUtils.put("IS_INSTALL", arrayListOf("A4:5E:60:00:00:01", "A4:5E:60:12:34:56"))
        val login = route()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // With two installed MACs, the last one in IS_INSTALL is passed to the login as LastMac.
        assertEquals("A4:5E:60:12:34:56", login.getStringExtra("LastMac"))

        // Keeping the model and the MAC list but emptying AUTHID sends the user back to the model
        // choice.
        PrefUtils.put("AUTHID", "")
        assertEquals(SelectModelActivity::class.java.name, route().component!!.className)
    }
}
