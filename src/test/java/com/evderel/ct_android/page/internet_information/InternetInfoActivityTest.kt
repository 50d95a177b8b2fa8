/*
 * Tests the internet information screen opened from the dashboard: which request paths it sends,
 * how the replies fill the IPv4 and IPv6 rows, and how a value too wide for its row moves to a
 * separate result screen. Each test first resets OduStandIn with the settings it overrides and
 * then builds the screen through internetInfo(), so the screen's requests are answered from those
 * settings.
 */
package com.evderel.ct_android.page.internet_information

import android.view.View
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.openFromDashboard
import com.evderel.odustandin.OduStandIn
import com.evderel.odustandin.StandInSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class InternetInfoActivityTest : OduTest() {

    /**
     * Defaults to model 3 named NUQ3000M, the case that uses the qcmap paths; the RTL6300 test
     * passes model 1 instead.
     */
    private fun internetInfo(model: Int = 3, modelName: String = "NUQ3000M"): InternetInfoActivity {
        val dashboard = dashboard(model, modelName)
        dashboard.get().findViewById<View>(R.id.layout_internet).performClick()
        return openFromDashboard(dashboard).get() as InternetInfoActivity
    }

    private fun InternetInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Quoting the path makes it match only as a whole quoted string, so
     * "/restful/qcmap/v4_internet_info" does not match a request that carries that text followed
     * by more characters.
     */
    private fun asked(path: String) = OduStandIn.get().receivedRequests().any { it.contains("\"$path\"") }

    @Test
    fun showsIpv4ThenIpv6() {
        OduStandIn.reset(mapOf("odu.ipv4.connectivity_type" to "1", "odu.ipv6.connectivity_type" to "2"))
        val info = internetInfo()
        for ((id, setting) in listOf(
            R.id.txt_ip_v4 to "odu.ipv4.ip", R.id.txt_submask_v4 to "odu.ipv4.netmask",
            R.id.txt_gateway_v4 to "odu.ipv4.gateway", R.id.txt_primarydns_v4 to "odu.ipv4.primary_dns",
            R.id.txt_secondarydns_v4 to "odu.ipv4.secondary_dns", R.id.txt_ip_v6 to "odu.ipv6.ip",
            R.id.txt_prefixlength_v6 to "odu.ipv6.plen", R.id.txt_prefixdaddress_v6 to "odu.ipv6.pd_addr",
            R.id.txt_prefixdlength_v6 to "odu.ipv6.pd_len", R.id.txt_gateway_v6 to "odu.ipv6.gateway",
            R.id.txt_primarydns_v6 to "odu.ipv6.primary_dns", R.id.txt_secondarydns_v6 to "odu.ipv6.secondary_dns"
        )) {
            // The key doubles as the assertion message, so a failure names the setting whose value
            // did not reach its view.
            assertEquals(setting, StandInSettings.get(setting), info.text(id))
        }
        // The connectivity types 1 and 2 set above index into each describe object's
        // CONNECTIVITY_TYPE array, so the labels are checked against those entries and not against
        // fixed text.
        assertEquals(internetInfoV4Describe.CONNECTIVITY_TYPE[1], info.text(R.id.txt_connectiontype_v4))
        assertEquals(internetInfoV6Describe.CONNECTIVITY_TYPE[2], info.text(R.id.txt_connectiontype_v6))
        assertTrue(asked("/restful/qcmap/v4_internet_info"))
        assertTrue(asked("/restful/qcmap/v6_internet_info"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun rtl6300AsksTheCmgrPathsAndAFailReplyStopsTheLoading() {
        // With IPv6 reported unavailable, its reply is the failing one; the screen must still fill
        // IPv4, leave IPv6 blank and close the loading dialog.
        OduStandIn.reset(mapOf("odu.ble.name" to "RTL6300-ODU-3456", "odu.ipv6.available" to "false"))
        val info = internetInfo(1, "RTL6300")
        assertTrue(asked("/restful/CMGR/v4_internet_info"))
        assertTrue(asked("/restful/CMGR/v6_internet_info"))
        assertFalse(asked("/restful/qcmap/v4_internet_info"))
        assertEquals(StandInSettings.get("odu.ipv4.ip"), info.text(R.id.txt_ip_v4))
        assertEquals("", info.text(R.id.txt_ip_v6))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /*
     * Robolectric measures text at 1 px a character, about a seventh of 14sp text on a phone; at
     * 76 dp a row holds what a 360 dp phone's row holds.
     */
    @Test
    @Config(qualifiers = "w76dp")
    fun aValueTooLongForItsRowOpensInFull() {
        val long = "2001:0b40:0e2a:1234:0000:0000:0000:0001"
        OduStandIn.reset(mapOf("odu.ipv6.ip" to long))
        val info = internetInfo()
        assertEquals(StandInSettings.get("odu.ipv4.ip"), info.text(R.id.txt_ip_v4))
        // The 39-character IPv6 address does not fit a 76 dp row, so its field stays blank while
        // the short IPv4 address shows.
        assertEquals("", info.text(R.id.txt_ip_v6))

        (info.findViewById<View>(R.id.txt_ip_v6).parent as View).performClick()
        // Clicking the row, which is the text view's parent, starts the result screen; that screen
        // is then opened from the same intent to check its title and the full address.
        val next = shadowOf(info).nextStartedActivity
        assertEquals(InternetInfoResultActivity::class.java.name, next.component!!.className)
        val result = open(InternetInfoResultActivity::class.java, next)
        assertEquals(info.getString(R.string.lb_ip_address), result.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(long, result.findViewById<TextView>(R.id.txt_result).text.toString())
    }

    /** A small phone or large text: the IPv4 address is hidden too, and stays reachable once IPv6 is in. */
    @Test
    @Config(qualifiers = "w40dp")
    fun eachHiddenValueOpensItsOwnRowsValue() {
        OduStandIn.reset(mapOf("odu.ipv4.ip" to "100.100.100.100"))
        val info = internetInfo()
        for ((id, setting) in listOf(R.id.txt_ip_v4 to "odu.ipv4.ip", R.id.txt_ip_v6 to "odu.ipv6.ip")) {
            // At 40 dp even the 15-character IPv4 address is left blank, and each row's click must
            // carry its own value and not the other row's.
            assertEquals("", info.text(id))
            (info.findViewById<View>(id).parent as View).performClick()
            val result = open(InternetInfoResultActivity::class.java, shadowOf(info).nextStartedActivity)
            assertEquals(StandInSettings.get(setting), result.findViewById<TextView>(R.id.txt_result).text.toString())
        }
    }
}
