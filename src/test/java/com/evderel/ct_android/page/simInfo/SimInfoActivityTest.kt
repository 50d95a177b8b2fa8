package com.evderel.ct_android.page.simInfo

import android.view.View
import android.widget.TextView
import com.evderel.ct_android.R
import com.evderel.ct_android.eSim.ESimRemoveSuccessActivity
import com.evderel.ct_android.eSim.EsimTest
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.latestDialog
import com.evderel.ct_android.page.dashboard.openFromDashboard
import com.evderel.ct_android.page.dashboard.press
import com.evderel.ct_android.page.dashboard.title
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SimInfoActivityTest : EsimTest() {

    private val iccid = "89852000000000000017"

    /** The SIM information of an eSIM ODU whose enabled profile has these settings after the ICCID, after [others]. */
    private fun simInfo(profile: String, others: String = ""): SimInfoActivity {
        // Profiles are separated by ';', and each is an ICCID followed by ':'-separated settings.
        // others must therefore end with ';', as the joinToString postfix makes it in the second
        // test.
        OduStandIn.reset(mapOf("odu.sim.present" to "false", "odu.esim.profiles" to "$others$iccid:$profile"))
        val dashboard = dashboard(3, "NUQ3000M")
        dashboard.get().findViewById<View>(R.id.layout_sim).performClick()
        return openFromDashboard(dashboard).get() as SimInfoActivity
    }

    private fun SimInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SimInfoActivity.removeProfile() {
        findViewById<View>(R.id.btn_remove_esim).performClick()
        assertEquals(getString(R.string.lc_remove_esim_title), latestDialog().title())
        press(latestDialog())
    }

    private fun SimInfoActivity.endsOnRemoveSuccess(left: List<String> = listOf()) {
        idleUntil { isFinishing }
        assertEquals(left, OduStandIn.get().device().esimProfiles)
        assertEquals(ESimRemoveSuccessActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsTheSimAndItsEsimProfileAndRemovesTheProfile() {
        val sim = simInfo("1:2")
        assertEquals("Operator", sim.text(R.id.txt_operator))
        assertEquals(sim.getString(R.string.lc_off), sim.text(R.id.txt_pin_lock))
        assertEquals("3", sim.text(R.id.txt_pin_remain))
        // The enabled profile shows as its ICCID, two spaces and the enabled label.
        assertEquals("$iccid  " + sim.getString(R.string.lc_esim_enabled), sim.text(R.id.txt_esim_profiles))

        sim.removeProfile()
        sim.endsOnRemoveSuccess()
    }

    @Test
    fun removesOnlyTheProfileInUseAndKeepsTheOthers() {
        // Two other profiles come before the one in use. Only the enabled ICCID must disappear,
        // leaving these two in the same order.
        val others = listOf("89049032000000000000:0:0", "89014103211118510720:0:2")
        simInfo("1:2", others.joinToString(";", postfix = ";")).apply {
            removeProfile()
            endsOnRemoveSuccess(others)
        }
    }

    @Test
    fun removalRelaysTheOdusNotificationsAndRetriesAFailedRelay() {
        // This profile carries smdp's address as its third setting, so removal has somewhere to
        // relay notifications.
        val sim = simInfo("1:2:" + smdp.address())
        // With internet off the relay fails. idleUntil waits for the failure dialog instead of a
        // fixed time.
        hosts(internet = false)
        sim.removeProfile()
        idleUntil { latestDialog().isShowing && latestDialog().title() == sim.getString(R.string.eSIM_remove_failed_title) }

        hosts(internet = true)
        press(latestDialog())
        sim.endsOnRemoveSuccess()
        // Both notifications reach smdp in order after the retry: disable and then delete, each
        // for the removed ICCID.
        assertEquals(listOf("disable:$iccid", "delete:$iccid"), smdp.notifications())
    }
}
