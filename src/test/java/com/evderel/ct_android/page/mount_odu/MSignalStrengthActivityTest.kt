/*
 * Exercises the signal test screen for an NUQ2002 ODU: taking readings, saving them into
 * OduApplication.signalMutableList, the results list, the limit of five saved results, the
 * RSRP-to-level mapping, and a reopened screen that starts blank. The @Before method clears the
 * shared result list and the live data, because both outlive a single test. The helpers read
 * through the screen field, so each test must set it, through start() or directly, before calling
 * them.
 */
package com.evderel.ct_android.page.mount_odu

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.bean.SignalStrengthBean
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.page.select_model.SelectMountMethodActivity
import com.evderel.ct_android.widget.EvProgressView
import com.evderel.odustandin.OduStandIn
import com.evderel.odustandin.StandInSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

class MSignalStrengthActivityTest : OduTest() {

    private lateinit var screen: MSignalStrengthActivity

    @Before
    fun nuq2002WithNoResults() {
        OduStandIn.reset(mapOf("odu.ble.name" to "NUQ2002-ODU-3456"))
        saveOdu(2, "NUQ2002", "NUQ2002")
        OduApplication.signalMutableList.clear()
        // A fresh MutableLiveData holds no value, so a reading posted in an earlier test is not
        // replayed to this screen's observer.
        BluetoothRtlManager.getInstance().signalInfoItemLiveData = MutableLiveData()
    }

    private fun start() {
        screen = open(MSignalStrengthActivity::class.java)
        connect(screen)
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(id: Int) = screen.findViewById<View>(id).performClick()
    private fun bar() = screen.findViewById<EvProgressView>(R.id.ev_progress).progress

    /** A new reading: from "Finish" through "Test again" as the buttons lead. */
    private fun test() {
        // After a reading, test_signal reads Finish. Clicking it turns tv_test_signal to Test
        // again, and clicking that row brings test_signal back to Test again, the state a fresh
        // screen starts in.
        if (text(R.id.test_signal) == "Finish") click(R.id.test_signal)
        if (text(R.id.tv_test_signal) == "Test again") click(R.id.cl_test_signal)
        assertEquals("Test again", text(R.id.test_signal))
        click(R.id.test_signal)
        idle()
    }

    private fun save() {
        click(R.id.cl_test_signal)
        idle(600)
    }

    @Test
    fun testSaveFinishListTheResultsAndMount() {
        start()
        assertFalse(shown(R.id.cl_test_signal))
        test()
        // With no RSRP set, the -95 dBm LTE reading shown in radio_data gives a 60% bar rated Fair
        // as the first result.
        assertEquals(listOf("4G", 60f, "Fair", "Result 1", "Finish"),
            listOf(text(R.id.signal_title), bar(), text(R.id.signal_content), text(R.id.tv_test_signal), text(R.id.test_signal)))
        assertTrue(text(R.id.radio_data).contains("-95 dBm"))
        save()
        assertTrue(shown(R.id.result_finish))
        assertFalse(screen.findViewById<View>(R.id.cl_test_signal).isEnabled)

        StandInSettings.set("odu.signal.lte_rsrp", "-80")
        test()
        assertEquals(listOf("Excellent", "Result 2"), listOf(text(R.id.signal_content), text(R.id.tv_test_signal)))
        save()

        // Finish leads to a summary: txt_help shows the result count, and test_signal now reads
        // Mount the ODU.
        click(R.id.test_signal)
        assertEquals(listOf("Result 2", "Mount the ODU", "Test again"),
            listOf(text(R.id.txt_help), text(R.id.test_signal), text(R.id.tv_test_signal)))
        click(R.id.txt_help)
        val results = openNext(screen)
        assertTrue(results is SignalStrengthResultActivity)
        idle(100)
        val list = results.findViewById<RecyclerView>(R.id.recycler_view)
        fun row(i: Int, id: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)
        // The results screen lists the newest first: row 0 is the -80 reading and row 1 the first
        // one at -95.
        assertEquals(listOf("Excellent", "-80", "Fair", "-95"),
            listOf((row(0, R.id.level) as TextView).text, (row(0, R.id.rsrp) as TextView).text,
                (row(1, R.id.level) as TextView).text, (row(1, R.id.rsrp) as TextView).text).map { it.toString() })
        assertTrue((row(0, R.id.time) as TextView).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        // Only the newest row shows the last-test mark; the other is INVISIBLE, so it keeps its
        // space.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(row(0, R.id.last_test).visibility, row(1, R.id.last_test).visibility))

        click(R.id.test_signal)
        assertEquals(SelectMountMethodActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun theSixthResultAsksBeforeItReplacesTheOldest() {
        // Five saved readings, with RSRP -101 to -105 and times 1 to 5, fill the list to its
        // limit.
        val saved = (1..5).map { SignalStrengthBean(it % 6, it.toLong(), -100 - it) }
        OduApplication.signalMutableList.addAll(saved)
        start()
        test()
        assertEquals("Result 5", text(R.id.tv_test_signal))

        save()
        // Cancelling the replace prompt leaves the five saved readings as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(600)
        assertEquals(saved, OduApplication.signalMutableList)

        save()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(600)
        // Confirming drops the oldest reading, the one at the head of the list, and appends the
        // new -95 reading after the remaining four.
        assertEquals(saved.drop(1), OduApplication.signalMutableList.take(4))
        assertEquals(-95, OduApplication.signalMutableList[4].Rsrp)
    }

    @Test
    fun theLevelFollowsTheLteOr5gRsrpThresholds() {
        start()
        // Each case sets the technology and the RSRP field it reads. Moving one dBm across the
        // lowest threshold moves the bar from 0 to 20 (-117 to -116 for LTE, -105 to -104 for 5G),
        // and -84 or -72 fills it.
        for ((reading, expected) in listOf(
            listOf("LTE", "lte_rsrp", "-117") to listOf("4G", 0f),
            listOf("LTE", "lte_rsrp", "-116") to listOf("4G", 20f),
            listOf("LTE", "lte_rsrp", "-84") to listOf("4G", 100f),
            listOf("LTE", "lte_rsrp", "N/A") to listOf("4G", 0f),
            listOf("SA5G", "5g_rsrp", "-105") to listOf("5G", 0f),
            listOf("SA5G", "5g_rsrp", "-104") to listOf("5G", 20f),
            listOf("SA5G", "5g_rsrp", "-72") to listOf("5G", 100f),
            listOf("SA5G", "5g_rsrp", "N/A") to listOf("5G", 0f, "RSRP N/A dBm"),
            listOf("No Service", "5g_rsrp", "-90") to listOf("No Service", 0f, "RSRP N/A dBm")
        )) {
            val (tech, field, rsrp) = reading
            StandInSettings.set("odu.tech_status", tech)
            StandInSettings.set("odu.signal.$field", rsrp)
            test()
            val seen = listOf(text(R.id.signal_title), bar(), text(R.id.radio_data))
            // Only as many values as a case lists are compared, so radio_data's text is checked
            // only in the cases that give it; the reading serves as the failure message.
            assertEquals("$reading", expected, seen.take(expected.size))
        }
    }

    @Test
    fun reopeningTheScreenShowsNoEarlierReading() {
        // Built directly and not through start() so that it can be destroyed, proving that a
        // destroyed screen's reading does not reappear in the next one.
        val first = Robolectric.buildActivity(MSignalStrengthActivity::class.java).setup()
        connect(first.get())
        first.get().findViewById<View>(R.id.test_signal).performClick()
        idle()
        assertTrue(first.get().findViewById<View>(R.id.radio_data).visibility == View.VISIBLE)
        first.pause().stop().destroy()

        val second = Robolectric.buildActivity(MSignalStrengthActivity::class.java).setup()
        screen = second.get()
        idle(100)
        assertFalse(shown(R.id.radio_data) || shown(R.id.signal_title) || shown(R.id.cl_test_signal))

        // left open behind the next screens, as "Mount the ODU" leaves it
        test()
        // Paused and stopped but not destroyed, so a new instance opens while the old one still
        // holds a reading.
        second.pause().stop()
        screen = open(MSignalStrengthActivity::class.java)
        idle(100)
        assertFalse(shown(R.id.radio_data) || shown(R.id.signal_title) || shown(R.id.cl_test_signal))
    }
}
