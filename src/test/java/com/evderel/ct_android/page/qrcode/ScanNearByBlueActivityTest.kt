package com.evderel.ct_android.page.qrcode

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.odustandin.OduStandIn
import com.evderel.odustandin.StandInSettings
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ScanNearByBlueActivityTest : OduTest() {

    /**
     * Stores model 2 and uses the same name for both MODEL_NAME and MAC_SSID.
     */
    private fun chooseModel(name: String) {
        PrefUtils.put("MODEL", 2)
        PrefUtils.put("MODEL_NAME", name)
        PrefUtils.put("MAC_SSID", name)
    }

    @Test
    fun theScanListsTheOduOfTheChosenModelAndConnectLeadsToLogin() {
        chooseModel("NUQ3000M")
        PrefUtils.put("PASSWORD", "Admin1234")
        val nearby = open(ScanNearByBlueActivity::class.java)
        // At 1 s the scan is still running: the progress bar shows and try-again is hidden. After
        // 16 s in total it has ended.
        idle(1000)
        assertEquals(View.VISIBLE, nearby.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(View.GONE, nearby.findViewById<View>(R.id.try_again).visibility)
        idle(15000)
        assertEquals(View.GONE, nearby.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(View.GONE, nearby.findViewById<View>(R.id.img_no_found).visibility)
        val list = nearby.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("NUQ3000M", row.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("MAC:A4:5E:60:12:34:56", row.findViewById<TextView>(R.id.mac).text.toString())

        row.findViewById<Button>(R.id.connect).performClick()
        idle()
        assertTrue(OduStandIn.get().isLinked)
        assertEquals("A4:5E:60:12:34:56", PrefUtils["MAC_ADDRESS", ""])
        // Connecting clears the stored password, so "-" would only appear if the key were missing.
        // An empty value shows it was set to empty.
        assertEquals("", PrefUtils["PASSWORD", "-"])
        val success = openNext(nearby)
        assertEquals(StartScanSuccessActivity::class.java, success.javaClass)
        success.findViewById<Button>(R.id.next).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(success))
    }

    @Test
    fun anEmptyScanShowsTheNotFoundPictureAndTryAgainScansAgain() {
        chooseModel("NUQ2002")
        val nearby = open(ScanNearByBlueActivity::class.java)
        idle(16000)
        assertEquals(0, nearby.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals(View.VISIBLE, nearby.findViewById<View>(R.id.img_no_found).visibility)
        val tryAgain = nearby.findViewById<Button>(R.id.try_again)
        assertEquals(View.VISIBLE, tryAgain.visibility)
        assertTrue(tryAgain.isEnabled)

        tryAgain.performClick()
        idle(1000)
        assertEquals(View.GONE, nearby.findViewById<View>(R.id.img_no_found).visibility)
        // Try again hides the not-found picture and restarts the progress bar.
        assertEquals(View.VISIBLE, nearby.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun aFailedConnectHidesTheLoadingAndSaysSo() {
        chooseModel("NUQ3000M")
        val nearby = open(ScanNearByBlueActivity::class.java)
        idle(16000)
        // Bluetooth is switched off only after the scan, so the row is still listed but the
        // connect cannot succeed.
        StandInSettings.set("odu.ble.powered", "false")
        nearby.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<Button>(R.id.connect).performClick()
        assertTrue(loadingShown())
        // The 21 s wait outlasts the connect attempt, after which the loading state ends and the
        // failure dialog is shown.
        idle(21000)
        assertFalse(loadingShown())
        assertEquals("Connection unsuccessful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }
}
