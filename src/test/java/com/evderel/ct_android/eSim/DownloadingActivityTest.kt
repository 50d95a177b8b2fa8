package com.evderel.ct_android.eSim

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.odustandin.OduStandIn
import com.evderel.smdpstandin.SmdpStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class DownloadingActivityTest : EsimTest() {

    private val profiles get() = OduStandIn.get().device().esimProfiles

    /** Lets the download run until it opens its next screen. */
    private fun DownloadingActivity.runToTheNextScreen(): String {
        // peekNextStartedActivity leaves the started intent queued, so nextScreen can still take
        // it.
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        return nextScreen(this)!!
    }

    /** An eSIM ODU with its test profile and a downloaded but disabled profile, linked again. */
    private fun oduWithADisabledProfile() {
        OduStandIn.reset(mapOf(
            "odu.sim.present" to "false",
            "odu.esim.profiles" to "89049032000000000000:1:0;89000000000000000007:0:2"
        ))
        connect(open(ESimStartScanCodeActivity::class.java))
        PrefUtils.put("ICCID", "89000000000000000007")
    }

    /** The internet check as the login opens it, and the download its button opens. */
    private fun resumeFromTheInternetCheck(httpReq: String): DownloadingActivity {
        // Opens the check with the extras the login passes; HttpReq may be empty. The button is
        // enabled only once the check passes, so the click waits for it.
        val check = open(NetworkAvailableActivity::class.java, Intent()
            .putExtra("isExitProfile", true).putExtra("HttpReq", httpReq).putExtra("isNeedEnable", true))
        val button = check.findViewById<Button>(R.id.network_available)
        idleUntil { button.isEnabled }
        button.performClick()
        return openNext(check) as DownloadingActivity
    }

    @Test
    fun theCodeIsRelayedToTheSmdpAndTheNewProfileIsEnabled() {
        val iccid = SmdpStandIn.iccidFor("TEST-0042")
        val download = open(DownloadingActivity::class.java, Intent().putExtra("op_arg", "1\$${smdp.address()}\$TEST-0042"))
        val bar = download.findViewById<ProgressBar>(R.id.download_progress)
        val shown = mutableListOf<Int>()
        // Samples the bar on each wait step until a next screen is started. The samples must not
        // go down, must hold more than four distinct values, and must end at 100.
        idleUntil { shown += bar.progress; shadowOf(download).peekNextStartedActivity() != null }

        assertEquals(ESimConnectSuccessActivity::class.java.name, nextScreen(download))
        assertEquals(shown.sorted(), shown)
        assertTrue(shown.distinct().size > 4)
        assertEquals(100, bar.progress)
        assertEquals("100%", download.findViewById<TextView>(R.id.tv_download_progress).text.toString())
        // The first entry's middle field flips and the new ICCID is appended. The SM-DP+ gets an
        // install notification, then an enable one.
        assertEquals(listOf("89049032000000000000:0:0", "$iccid:1:2"), profiles)
        assertEquals(listOf("install:$iccid", "enable:$iccid"), smdp.notifications())
    }

    @Test
    fun aFailFromTheOduAFailedStatusAnHttpErrorOrAFailedPostShowsTheInstallFailedDialog() {
        val address = smdp.address()
        val odu = OduStandIn.get()
        // Each case builds its own controller so it can tear the screen down.
        // ShadowAlertDialog.reset drops the previous case's dialog, so the wait finds this case's
        // own.
        fun failsWith(code: String) {
            ShadowAlertDialog.reset()
            val download = Robolectric.buildActivity(DownloadingActivity::class.java, Intent().putExtra("op_arg", code)).setup()
            idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
            assertEquals(download.get().getString(R.string.eSIM_installation_failed_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
            // Gives what follows the dialog, such as the message back to the ODU, time to finish
            // before the caller's assertion.
            idle()
            download.pause().stop().destroy()
        }
        failsWith("2\$$address\$TEST-0042")
        assertEquals("{\"HttpProxyCmd\":\"fail\"}", odu.sentMessages().last())
        failsWith("1\$$address\$")
        assertTrue(odu.receivedRequests().last().contains("\"status\":\"Failed\""))
        // an address whose path the server does not know: 404, and nothing goes back to the ODU
        failsWith("1\$$address/es9\$TEST-0042")
        assertTrue(odu.receivedRequests().last().contains("ex_dl_profile"))
        SmdpStandIn.stop()
        failsWith("1\$$address\$TEST-0042")
        assertTrue(odu.sentMessages().last().contains("initiateAuthentication"))
        // None of the failing cases added a profile or changed the first one.
        assertEquals(listOf("89049032000000000000:1:0"), profiles)
    }

    @Test
    fun losingTheInternetShowsTheNotConnectedDialogWhoseOkGoesBackToTheInternetCheck() {
        val download = open(DownloadingActivity::class.java, Intent().putExtra("op_arg", "1\$${smdp.address()}\$TEST-0042"))
        // Drops the check's host and the SM-DP+ from the hosts file, so the next lookups fail as
        // when offline.
        hosts(internet = false)
        fun notConnected() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { shadowOf(it).title.toString() == download.getString(R.string.Network_is_not_connected_title) }
        idleUntil { notConnected() != null }
        // OK on that dialog starts the internet check and finishes the download screen.
        notConnected()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(NetworkAvailableActivity::class.java.name, nextScreen(download))
        assertTrue(download.isFinishing)
    }

    @Test
    fun aDownloadedButDisabledProfileIsEnabled() {
        oduWithADisabledProfile()
        // With an empty HttpReq the download still ends on the success screen. The middle field of
        // each entry flips.
        val download = resumeFromTheInternetCheck("")
        assertEquals(ESimConnectSuccessActivity::class.java.name, download.runToTheNextScreen())
        assertEquals(listOf("89049032000000000000:0:0", "89000000000000000007:1:2"), profiles)
    }

    @Test
    fun aPendingStepIsTakenUpWhereTheLoginFoundIt() {
        oduWithADisabledProfile()
        val manager = BluetoothRtlManager.getInstance()
        val screen = open(ESimStartScanCodeActivity::class.java)
        // an earlier run sent the code and stopped; the login reads the profiles and the waiting step
        manager.write("DOWNLOADING_PROFILE", BluetoothApiUtils.downloadingESim("1\$${smdp.address()}\$TEST-0042"), screen)
        idle()
        manager.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), screen)
        idle()
        val pending = manager.eSimProfileHttpProxyCmdLiveData.value!!
        // Clears the manager's replies so the download screen starts as after a new start of the
        // app.
        manager.resetLiveData()

        val download = resumeFromTheInternetCheck(pending)
        assertEquals(ESimConnectSuccessActivity::class.java.name, download.runToTheNextScreen())
        // The resumed run ends like a full download: the new ICCID is last, with the same fields.
        assertEquals("${SmdpStandIn.iccidFor("TEST-0042")}:1:2", profiles.last())
    }
}
