package com.evderel.ct_android.page.rsrp

import android.view.View
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.close
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.openFromDashboard
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.android.controller.ActivityController

class RadioDataTActivityTest : OduTest() {

    /**
     * Controllers of the screens opened so far. Each radioData call closes them first, so a test
     * that opens two ODU states does not leave the earlier screens running.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /** Opens the radio data from the dashboard, on an ODU with this tech status (earlier screens closed). */
    private fun radioData(techStatus: String): RadioDataTActivity {
        opened.forEach { it.close() }
        OduStandIn.reset(mapOf("odu.tech_status" to techStatus))
        val dashboard = dashboard()
        dashboard.get().findViewById<View>(R.id.layout_radio_data).performClick()
        val screen = openFromDashboard(dashboard)
        opened += listOf(screen, dashboard)
        return screen.get() as RadioDataTActivity
    }

    private fun RadioDataTActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RadioDataTActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun lteShowsThe4gRsrpAndPci() {
        val radio = radioData("LTE")
        assertEquals(radio.getString(R.string.lte_fog), radio.text(R.id.tv_network))
        assertEquals("-95", radio.text(R.id.tv_4g_rsrp))
        assertEquals("123", radio.text(R.id.tv_4g_pci))
        // shown is true only for VISIBLE, so this passes whether the 5G block is GONE or
        // INVISIBLE.
        assertEquals(false, radio.shown(R.id.layout_network_5g))
    }

    @Test
    fun nsaShowsBoth4gAnd5gAndSaOnly5g() {
        val nsa = radioData("NSA5G")
        assertEquals(true, nsa.shown(R.id.layout_network_4g))
        assertEquals("-95", nsa.text(R.id.tv_4g_rsrp))
        assertEquals(true, nsa.shown(R.id.layout_network_5g))
        assertEquals("-88", nsa.text(R.id.tv_5g_rsrp))
        assertEquals("456", nsa.text(R.id.tv_5g_pci))

        // SA5G is checked in the same test after NSA5G. radioData closes the NSA screens first, so
        // these reads come from a fresh screen.
        val sa = radioData("SA5G")
        assertEquals(false, sa.shown(R.id.layout_network_4g))
        assertEquals(true, sa.shown(R.id.layout_network_5g))
        assertEquals("-88", sa.text(R.id.tv_5g_rsrp))
        assertEquals("456", sa.text(R.id.tv_5g_pci))
    }
}
