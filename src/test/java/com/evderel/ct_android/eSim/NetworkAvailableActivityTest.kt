/*
 * Checks the internet check's button. While the hosts file resolves the checked host, it is
 * enabled with the connected text. Once that host no longer resolves, it turns off with the
 * not-connected text, and it comes back when the host returns. A click opens the scan intro.
 */
package com.evderel.ct_android.eSim

import android.widget.Button
import com.evderel.ct_android.R
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkAvailableActivityTest : EsimTest() {

    @Test
    fun onTheInternetTheButtonOpensTheScanIntro() {
        val check = open(NetworkAvailableActivity::class.java)
        val button = check.findViewById<Button>(R.id.network_available)
        idleUntil { button.isEnabled }
        assertEquals(check.getString(R.string.connected_to_a_network), button.text.toString())

        button.performClick()
        assertEquals(ESimStartScanCodeActivity::class.java.name, nextScreen(check))
    }

    @Test
    fun offTheInternetTheButtonSaysNotConnectedAndIsOff() {
        val check = open(NetworkAvailableActivity::class.java)
        val button = check.findViewById<Button>(R.id.network_available)
        idleUntil { button.isEnabled }

        // The button is first seen enabled, so turning off can only follow the rewritten hosts
        // file.
        hosts(internet = false)
        idleUntil { !button.isEnabled }
        assertEquals(check.getString(R.string.not_connected), button.text.toString())

        hosts(internet = true)
        idleUntil { button.isEnabled }
    }
}
