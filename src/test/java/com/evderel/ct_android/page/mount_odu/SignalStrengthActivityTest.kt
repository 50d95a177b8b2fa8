package com.evderel.ct_android.page.mount_odu

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.widget.EvProgressView
import com.evderel.odustandin.OduStandIn
import com.evderel.odustandin.StandInSettings
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class SignalStrengthActivityTest : OduTest() {

    private lateinit var screen: SignalStrengthActivity

    /**
     * Must run before any helper below, since `screen` is lateinit. The BLE name is always set to
     * "<name>-ODU-3456"; because the right-hand map of `+` wins, a caller's own "odu.ble.name"
     * reading is overridden.
     */
    private fun start(model: Int, name: String, readings: Map<String, String> = emptyMap()) {
        OduStandIn.reset(readings + ("odu.ble.name" to "$name-ODU-3456"))
        saveOdu(model, name, name)
        screen = open(SignalStrengthActivity::class.java)
        connect(screen)
    }

    /**
     * The three helpers read views of the current `screen`. `bar` returns the raw progress float,
     * so the assertions compare floats such as 80f.
     */
    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    private fun bar() = screen.findViewById<EvProgressView>(R.id.ev_progress).progress

    @Test
    fun testSignalShowsTheLevelAndMountOpensTheInstallGuide() {
        start(1, "RTL6300")
        screen.findViewById<View>(R.id.test_signal).performClick()
        idle()
        assertEquals("4G", text(R.id.signal_title))
        assertEquals(80f, bar())
        assertEquals("Good", text(R.id.signal_content))
        assertTrue(!shown(R.id.txt_help))
        assertEquals("3", PrefUtils.get("COUNT_REMAIN_PIN", ""))

        // After a good reading the same button is relabelled and now mounts the ODU.
        assertEquals("Mount the ODU", text(R.id.test_signal))
        screen.findViewById<View>(R.id.test_signal).performClick()
        // On a good signal no confirmation dialog comes before the install guide.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(InstallGuideActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun aWeakSignalOffersABetterPlaceAndAsksBeforeMounting() {
        // Level "1" gives a 20% bar. Together with the table in the last test, levels map to 20%
        // steps: 2 gives 40, 3 gives 60 and 5 gives 100.
        start(3, "NUQ3000M", mapOf("odu.tech_status" to "SA5G", "odu.signal_level" to "1"))
        screen.findViewById<View>(R.id.test_signal).performClick()
        idle()
        assertEquals("5G", text(R.id.signal_title))
        assertEquals(20f, bar())
        assertEquals("Poor", text(R.id.signal_content))

        assertTrue(shown(R.id.txt_help))
        screen.findViewById<View>(R.id.txt_help).performClick()
        assertEquals(FindGoodPlaceActivity::class.java.name, nextScreen(screen))

        // With a weak signal, mounting first asks in a dialog. The negative button starts nothing,
        // and only the positive one opens the eSIM install guide.
        screen.findViewById<View>(R.id.test_signal).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The extra 100 ms lets the dialog's click handler finish before the next started activity
        // is checked.
        idle(100)
        assertNull(nextScreen(screen))
        screen.findViewById<View>(R.id.test_signal).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(eSimInstallGuideActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun eachReadingShowsItsBarAndLabelAndTheHelpLinkOnlyUpToFortyPercent() {
        start(2, "NUQ3000M")
        for ((tech, level, expected) in listOf(
            Triple("LTE", "N/A", listOf("4G", 0f, "No signal", true)),
            Triple("LTE", "2", listOf("4G", 40f, "Fair to poor", true)),
            Triple("NSA5G", "3", listOf("5G", 60f, "Fair", false)),
            Triple("LTE", "5", listOf("4G", 100f, "Excellent", false)),
            Triple("No Service", "4", listOf("No Service", 0f, "No signal", true))
        )) {
            StandInSettings.set("odu.tech_status", tech)
            StandInSettings.set("odu.signal_level", level)
            // Once a reading is shown, the re-test control may be `tv_test_signal` rather than the
            // relabelled button. Whichever of the two is visible gets clicked, so each row
            // triggers a fresh reading.
            val again = if (shown(R.id.tv_test_signal)) R.id.tv_test_signal else R.id.test_signal
            screen.findViewById<View>(again).performClick()
            idle()
            // The message "$tech $level" names the failing row. "No Service" with level 4 still
            // gives 0 and "No signal", so that status overrides the level, and the help link
            // appears up to 40%.
            assertEquals("$tech $level", expected,
                listOf(text(R.id.signal_title), bar(), text(R.id.signal_content), shown(R.id.txt_help)))
        }
    }
}
