package com.evderel.ct_android.eSim

import android.widget.Button
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.mount_odu.FindPlaceActivity
import com.evderel.ct_android.page.pin.EnterPinActivity
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ESimConnectSuccessActivityTest : EsimTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps Next on a fresh result screen and reads where it leads. */
    private fun <T> next(read: (ESimConnectSuccessActivity) -> T): T {
        val result = Robolectric.buildActivity(ESimConnectSuccessActivity::class.java).setup()
        result.get().findViewById<Button>(R.id.next).performClick()
        idle()
        return read(result.get()).also { result.pause().stop().destroy() }
    }

    private fun oduWith(vararg settings: Pair<String, String>) {
        OduStandIn.reset(mapOf(*settings))
        connect(open(ESimStartScanCodeActivity::class.java))
    }

    @Test
    fun nextWithAWorkingSimOpensTheFindPlaceGuideOrTheDashboardOfAnInstalledOdu() {
        assertEquals(FindPlaceActivity::class.java.name, next { nextScreen(it) })

        // Listing the ODU's MAC under IS_INSTALL turns Next toward the dashboard.
        PrefUtils.put("IS_INSTALL", arrayListOf(OduStandIn.get().mac()))
        assertEquals(DashboardActivity::class.java.name, next { nextScreen(it) })
    }

    @Test
    fun aLockedSimAsksForThePinOrThePukAndABrokenSimShowsTheSimDialog() {
        oduWith("odu.sim.pin.lock" to "true")
        val pin = next { shadowOf(it).nextStartedActivity }
        assertEquals(EnterPinActivity::class.java.name, pin.component!!.className)
        // One screen serves both codes and isPin picks which. Each check uses the opposite
        // default, so a missing extra fails.
        assertTrue(pin.getBooleanExtra("isPin", false))

        oduWith("odu.sim.pin.tries" to "0")
        val puk = next { shadowOf(it).nextStartedActivity }
        assertEquals(EnterPinActivity::class.java.name, puk.component!!.className)
        assertFalse(puk.getBooleanExtra("isPin", true))

        oduWith("odu.sim.error" to "6")
        // With this SIM error the saved model 3 gives the eSIM title. Model 1 gives the SIM-card
        // check with its message.
        fun dialog() = next { shadowOf(ShadowAlertDialog.getLatestAlertDialog()) }
        assertEquals(app.getString(R.string.eSIM_working_title), dialog().title.toString())
        PrefUtils.put("MODEL", 1)
        val sim = dialog()
        assertEquals(app.getString(R.string.Check_ODU_SIM_card), sim.title.toString())
        assertEquals(app.getString(R.string.sim_error), sim.message.toString())
    }
}
