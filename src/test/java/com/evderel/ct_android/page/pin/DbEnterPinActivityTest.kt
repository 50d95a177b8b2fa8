package com.evderel.ct_android.page.pin

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.close
import com.evderel.ct_android.page.dashboard.latestDialog
import com.evderel.ct_android.page.dashboard.openFromDashboard
import com.evderel.ct_android.page.dashboard.press
import com.evderel.ct_android.page.dashboard.title
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class DbEnterPinActivityTest : OduTest() {

    /** The PIN screen the dashboard started, opened as Android would. */
    private fun pinScreen(from: ActivityController<DashboardActivity>): ActivityController<DbEnterPinActivity> {
        @Suppress("UNCHECKED_CAST")
        return openFromDashboard(from) as ActivityController<DbEnterPinActivity>
    }

    /**
     * The default 500 ms covers a reply that keeps the screen open. Callers pass 3000 where the
     * screen sends a request and finishes, so the wait spans that whole sequence.
     */
    private fun DbEnterPinActivity.enter(code: String, ms: Long = 500) {
        findViewById<EditText>(R.id.edit_sim).setText(code)
        findViewById<Button>(R.id.btn_confirm).performClick()
        idle(ms)
    }

    private fun DbEnterPinActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun switchRowTurnsTheOduPinLockOnAndTheSwitchFollows() {
        val dashboard = dashboard()
        val d = dashboard.get()
        d.findViewById<View>(R.id.liner_switch_layout).performClick()
        idle()
        val pin = pinScreen(dashboard).get()
        // A click on the switch row starts the screen with "isCheck" false and "isClickLock" true.
        // Both defaults are chosen opposite to the expected values, so a missing extra fails the
        // test.
        assertFalse(pin.intent.getBooleanExtra("isCheck", true))
        assertTrue(pin.intent.getBooleanExtra("isClickLock", false))
        assertEquals("3 attempts remaining.", pin.text(R.id.count_remain))

        pin.enter("1234", 3000)
        assertTrue(OduStandIn.get().device().isPinLock)
        assertTrue(pin.isFinishing)
        // Robolectric does not route activity results on its own. The PIN screen's result is
        // handed to the dashboard here, and only then does the switch turn on.
        shadowOf(d).receiveResult(pin.intent, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)
        assertTrue(d.findViewById<Switch>(R.id.sim_switch).isChecked)
    }

    @Test
    fun aWrongPinSpendsATryAndABlockedSimTakesThePukAndANewPin() {
        val dashboard = dashboard()
        dashboard.get().findViewById<View>(R.id.liner_switch_layout).performClick()
        idle()
        val pinScreen = pinScreen(dashboard)
        val pin = pinScreen.get()
        pin.enter("0000")
        assertEquals(pin.getString(R.string.wrong_pin_code_title), latestDialog().title())
        assertEquals("2 attempts remaining.", pin.text(R.id.count_remain))
        assertEquals(2, OduStandIn.get().device().pinTries)
        assertFalse(OduStandIn.get().device().isPinLock)
        assertFalse(pin.isFinishing)
        pinScreen.close()
        dashboard.close()

        // With zero PIN tries, the switch row shows the SIM-locked dialog instead of opening the
        // screen, and pressing it starts the PUK flow.
        OduStandIn.reset(mapOf("odu.sim.pin.tries" to "0"))
        val blocked = dashboard()
        blocked.get().findViewById<View>(R.id.liner_switch_layout).performClick()
        idle()
        assertEquals(blocked.get().getString(R.string.SIM_is_Locked), latestDialog().title())
        press(latestDialog())
        val puk = pinScreen(blocked).get()
        assertTrue(puk.intent.getBooleanExtra("isClickLock", false))
        assertEquals(puk.getString(R.string.enter_puk), puk.text(R.id.tv_title))
        // Each step changes the title: the PUK moves to "create new PIN", and the first "4321"
        // moves to "confirm new PIN". The matching second entry sets the PIN, restores three tries
        // and finishes with RESULT_OK.
        puk.enter("12345678")
        assertEquals(puk.getString(R.string.create_new_pin), puk.text(R.id.tv_title))
        puk.enter("4321")
        assertEquals(puk.getString(R.string.confirm_new_pin), puk.text(R.id.tv_title))
        puk.enter("4321", 3000)
        assertEquals("4321", OduStandIn.get().device().pin)
        assertEquals(3, OduStandIn.get().device().pinTries)
        assertTrue(puk.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(puk).resultCode)
    }

    @Test
    fun noPukTriesLeftMeansPukExhausted() {
        // With no PIN and no PUK tries left, the dashboard only shows the PUK-exhausted dialog and
        // starts no activity.
        OduStandIn.reset(mapOf("odu.sim.pin.tries" to "0", "odu.sim.puk.tries" to "0"))
        val dashboard = dashboard()
        val d = dashboard.get()
        d.findViewById<View>(R.id.liner_switch_layout).performClick()
        idle()
        assertEquals(d.getString(R.string.PUK_exhausted), latestDialog().title())
        assertNull(shadowOf(d).nextStartedActivity)
        dashboard.close()

        OduStandIn.reset(mapOf("odu.sim.pin.tries" to "0", "odu.sim.puk.tries" to "1"))
        val blocked = dashboard()
        // The device row leads to the same locked dialog and PUK screen as the switch row.
        blocked.get().findViewById<View>(R.id.layout_device).performClick()
        press(latestDialog())
        val puk = pinScreen(blocked).get()
        assertEquals("1 attempts remaining.", puk.text(R.id.count_remain))
        // A wrong PUK goes through the create and confirm steps. After the three entries the
        // single PUK try is spent, and the exhausted dialog's button closes the screen.
        puk.enter("00000000")
        puk.enter("1111")
        puk.enter("1111")
        assertEquals(0, OduStandIn.get().device().pukTries)
        assertEquals(puk.getString(R.string.PUK_exhausted), latestDialog().title())
        press(latestDialog())
        assertTrue(puk.isFinishing)
    }
}
