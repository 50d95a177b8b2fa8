/*
 * Tests for the QR label flow. `scanLabel` saves the model, sets the label the scanner will read
 * through `qrCode`, and clicks scan. It opens the scanner with the requested intent and hands its
 * result back to the start screen. A label that matches the model saves the MAC, SSID and
 * credentials, links to the ODU and moves to the success screen. A label for another model, or one
 * with too few fields, shows the format dialog and saves nothing. If the link fails, the dialog's
 * OK button starts the scanner again.
 */
package com.evderel.ct_android.page.qrcode

import android.app.AlertDialog
import android.widget.Button
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StartScanCodeActivityTest : OduTest() {

    /**
     * The label is kept in the "qr.image" system property, so it is cleared after each test and
     * cannot leak into the next one.
     */
    @After
    fun noLabel() {
        System.clearProperty("qr.image")
    }

    /** Chooses the model, holds this label before the scanner the app opens, and hands back its result. */
    private fun scanLabel(model: Int, modelName: String, label: String): StartScanCodeActivity {
        PrefUtils.put("MODEL", model)
        PrefUtils.put("MODEL_NAME", modelName)
        qrCode(label)

        val start = open(StartScanCodeActivity::class.java)
        start.findViewById<Button>(R.id.scan).performClick()
        val request = shadowOf(start).nextStartedActivityForResult
        val scanner = open(ScanCodeActivity::class.java, request.intent)
        idle(100)
        // The scanner reads the label at once and finishes, so its result is ready to deliver.
        // Robolectric does not route it, so it is handed over by hand.
        assertTrue(scanner.isFinishing)
        shadowOf(start).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()
        return start
    }

    private fun dialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun theLabelOfTheChosenModelSavesTheOduAndConnectsToIt() {
        // The label is name, MAC without separators, user and password separated by commas. The
        // MAC is saved with colons, as "A4:5E:60:12:34:56".
        val start = scanLabel(2, "NUQ3000M", "NUQ3000M,A45E60123456,admin,Admin1234")
        assertEquals("A4:5E:60:12:34:56", PrefUtils["MAC_ADDRESS", ""])
        assertEquals("NUQ3000M", PrefUtils["MAC_SSID", ""])
        assertEquals("admin", PrefUtils["USERNAME", ""])
        assertEquals("Admin1234", PrefUtils["PASSWORD", ""])
        assertTrue(OduStandIn.get().isLinked)
        assertEquals(StartScanSuccessActivity::class.java.name, nextScreen(start))
        assertTrue(start.isFinishing)
    }

    @Test
    fun aLabelOfAnotherModelOrOfTheWrongFormShowsTheFormatDialog() {
        // MAC_SSID is set first so the test can show that a rejected label leaves it unchanged.
        PrefUtils.put("MAC_SSID", "NUQ2000M")
        scanLabel(2, "NUQ2000M", "NUQ3000M,A45E60123456,admin,Admin1234")
        assertEquals("QR code does not match", dialogTitle())
        assertEquals("", PrefUtils["MAC_ADDRESS", ""])
        assertEquals("NUQ2000M", PrefUtils["MAC_SSID", ""])

        // The reset ensures the next title check reads the second dialog and not the first one.
        ShadowAlertDialog.reset()
        // A label with only the name and the MAC is rejected even when the model matches.
        scanLabel(3, "NUQ3000M", "NUQ3000M,A45E60123456")
        assertEquals("QR code does not match", dialogTitle())
        assertEquals("", PrefUtils["MAC_ADDRESS", ""])
    }

    @Test
    fun anOduThatDoesNotAnswerShowsTheFailedConnectionDialogWhoseOkScansAgain() {
        OduStandIn.reset(mapOf("odu.ble.powered" to "false"))
        val start = scanLabel(2, "NUQ3000M", "NUQ3000M,A45E60123456,admin,Admin1234")
        // With Bluetooth off the link cannot be made, and after 16 s the failure dialog is
        // showing. Its positive button starts the scanner again for a result.
        idle(16000)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Connection unsuccessful", shadowOf(dialog).title.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(ScanCodeActivity::class.java.name, shadowOf(start).nextStartedActivityForResult.intent.component!!.className)
    }
}
