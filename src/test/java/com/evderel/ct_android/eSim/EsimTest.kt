package com.evderel.ct_android.eSim

import android.Manifest
import com.evderel.ct_android.OduTest
import com.evderel.odustandin.StandInSettings
import com.evderel.smdpstandin.SmdpStandIn
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.security.Security

/**
 * Base of the eSIM tests: an eSIM ODU linked to the app, a fresh SM-DP+ stand-in, and the hosts
 * file (jdk.net.hosts.file) pointing the internet check's host and the SM-DP+ at this machine.
 */
abstract class EsimTest : OduTest() {

    lateinit var smdp: SmdpStandIn

    @Before
    fun startEsim() {
        // A changed hosts file counts at once (set before the run's first lookup).
        Security.setProperty("networkaddress.cache.ttl", "0")
        Security.setProperty("networkaddress.cache.negative.ttl", "0")
        hosts(internet = true)
        smdp = SmdpStandIn.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        saveOdu(3, "NUQ3000M", "NUQ3000M")
        connect(open(ESimStartScanCodeActivity::class.java))
    }

    @After
    fun stopEsim() {
        SmdpStandIn.stop()
        System.clearProperty("qr.image")
    }

    /** Writes the hosts file: localhost and, while the phone is on the [internet], the internet check's host and the SM-DP+. */
    fun hosts(internet: Boolean) {
        val loopback = InetAddress.getLoopbackAddress().hostAddress
        val names = listOf("localhost") + if (internet) listOf("www.baidu.com", StandInSettings.get("smdp.host")) else emptyList()
        File(System.getProperty("jdk.net.hosts.file")).writeText(names.joinToString("") { "$loopback $it\n" })
    }

    /** Lets time pass until [done], also for the HTTPS calls and DNS lookups on real threads (20 s at most). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(100)
            Thread.sleep(10)
        }
    }
}
