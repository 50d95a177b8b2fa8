package com.evderel.ct_android.blue

import com.evderel.ct_android.OduTest
import com.evderel.ct_android.page.qrcode.StartScanSuccessActivity
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mindrot.jbcrypt.BCrypt

class BluetoothRtlManagerTest : OduTest() {

    @Test
    fun connectsToTheSavedOduLogsInAndReadsTheLteStatus() {
        saveOdu(3, "NUQ3000M", "NUQ3000M")
        val activity = open(StartScanSuccessActivity::class.java)
        val manager = BluetoothRtlManager.getInstance()
        var connected = false
        connect(activity) { connected = true }
        assertTrue(connected)

        // Each login hashes with a fresh bcrypt salt, so the same password gives a different hash
        // every time. idle() lets the reply arrive before the LiveData is read.
        fun login(password: String) = manager.write(
            "LOGIN", BluetoothApiUtils.getLoginStr("Login", "admin", BCrypt.hashpw(password, BCrypt.gensalt())), activity
        ).also { idle() }

        login("wrong password")
        assertEquals("FAIL", manager.loginItemLiveData.value!!.Status)

        login("Admin1234")
        val reply = manager.loginItemLiveData.value!!
        assertEquals("OK", reply.Status)
        assertTrue(reply.Result[0].login.isNotEmpty())

        manager.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), activity)
        idle()
        val lte = manager.lteStatusItemLoginLiveData.value!!
        assertEquals("ok", lte.Status)
        assertEquals("LTE", lte.Result.tech_status)
    }

    @Test
    fun aRequestSentOnConnectSuccessIsAnswered() {
        saveOdu(3, "NUQ3000M", "NUQ3000M")
        val activity = open(StartScanSuccessActivity::class.java)
        val manager = BluetoothRtlManager.getInstance()
        // The request is written inside onConnectSuccess, while connect's idle(5000) is still
        // running. No further idle follows, so the reply must come within that wait.
        connect(activity) { manager.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), activity) }
        assertEquals("ok", manager.lteStatusItemLoginLiveData.value?.Status)
    }

    @Test
    fun aRequestLongerThanOneChunkReachesTheOduWhole() {
        saveOdu(3, "NUQ3000M", "NUQ3000M")
        val activity = open(StartScanSuccessActivity::class.java)
        connect(activity)
        val name = "internet.example.com.".repeat(25)
        BluetoothRtlManager.getInstance().write("SET_APN", BluetoothApiUtils.setAPNStr("0", name, "user", "pass", "1", "10"), activity)
        idle()
        assertEquals(name, OduStandIn.get().device().apn["name"])
    }

    @Test
    fun aFragmentShortOfItsHeaderOrWithABadHeaderIsDroppedAndRepliesGoOn() {
        saveOdu(3, "NUQ3000M", "NUQ3000M")
        val activity = open(StartScanSuccessActivity::class.java)
        connect(activity)
        val odu = OduStandIn::class.java.getDeclaredField("central").apply { isAccessible = true }
            .get(OduStandIn.get()) as OduStandIn.Central
        odu.indicate("ok".toByteArray())
        odu.indicate("0000,xx,01{}".toByteArray())
        idle()
        val manager = BluetoothRtlManager.getInstance()
        // A normal request after the bad fragments must still get its reply, so they must not
        // block the manager's handling of later chunks.
        manager.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), activity)
        idle()
        assertEquals("ok", manager.lteStatusItemLoginLiveData.value?.Status)
    }
}
