/*
 * Drives the eSIM scan from ESimStartScanCodeActivity into ScanESimCodeActivity and checks where
 * the scanned picture leads. Each test sets the picture first, with qrCode or with no picture at
 * all. scan() then taps the intro's scan button, expects the intro to finish, opens the scanner it
 * started and idles so the scan result is handled. A code that starts with LPA: leads to
 * DownloadingActivity, while a code without that prefix, or no code, ends in the format dialog.
 */
package com.evderel.ct_android.eSim

import android.app.AlertDialog
import android.widget.Button
import com.evderel.ct_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ScanESimCodeActivityTest : EsimTest() {

    /** From the scan intro, holds the picture before the scanner the app opens. */
    private fun scan(): ScanESimCodeActivity {
        val intro = open(ESimStartScanCodeActivity::class.java)
        intro.findViewById<Button>(R.id.scan).performClick()
        assertTrue(intro.isFinishing)
        val scanner = openNext(intro) as ScanESimCodeActivity
        idle(100)
        return scanner
    }

    @Test
    fun anActivationCodeOpensTheDownloadWithTheCodeWithoutLpa() {
        qrCode("LPA:1\$${smdp.address()}\$TEST-0042")
        val scanner = scan()
        val next = shadowOf(scanner).nextStartedActivity
        assertEquals(DownloadingActivity::class.java.name, next.component!!.className)
        // The op_arg extra is the scanned text with only its leading LPA: removed.
        assertEquals("1\$${smdp.address()}\$TEST-0042", next.getStringExtra("op_arg"))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun aCodeWithoutLpaOrNoCodeShowsTheFormatDialogWhoseOkGoesBackToTheInternetCheck() {
        for (picture in listOf<String?>("1\$${smdp.address()}\$TEST-0042", null)) {
            if (picture == null) System.clearProperty("qr.image") else qrCode(picture)
            // Each round starts from a cleared dialog record, so getLatestAlertDialog returns this
            // round's dialog and not the previous one.
            ShadowAlertDialog.reset()
            val scanner = scan()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(scanner.getString(R.string.match_the_ODU_format_title), shadowOf(dialog).title.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle(100)
            assertEquals(NetworkAvailableActivity::class.java.name, nextScreen(scanner))
            assertTrue(scanner.isFinishing)
        }
    }
}
