package com.evderel.ct_android.page.network_settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.bean.TLteProfileItem
import com.evderel.ct_android.page.apnSetting.ApnSettingActivity
import com.evderel.ct_android.page.apnSetting.ESimApnSettingActivity
import com.evderel.ct_android.page.apnSetting.TESimApnSettingActivity
import com.evderel.ct_android.page.dashboard.close
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.openFromDashboard
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NetworkSettingsActivityTest : OduTest() {

    /** Opens the network settings from the dashboard; returns the PDN type shown and the APN screen's intent. */
    private fun networkSettings(model: Int, modelName: String): Pair<String, Intent> {
        // `dashboard`, `openFromDashboard` and `close` are shared helpers from the dashboard test
        // package.
        val dashboard = dashboard(model, modelName)
        dashboard.get().findViewById<View>(R.id.layout_network_settings).performClick()
        val screen = openFromDashboard(dashboard)
        val settings = screen.get() as NetworkSettingsActivity
        settings.findViewById<View>(R.id.apn_setting).performClick()
        // The started intent is taken from the shadow before the screens are closed, while the
        // activity still holds it.
        val shown = settings.findViewById<TextView>(R.id.txt_pdn_type).text.toString() to shadowOf(settings).nextStartedActivity
        screen.close()
        dashboard.close()
        return shown
    }

    @Test
    fun showsThePdnTypeAndOpensTheApnSettingsOfTheModel() {
        // The auto type "10" is shown as "IPv4+v6" and is handed unchanged to the eSIM APN screen
        // as the "type" extra, with "isAuto" set to "1".
        OduStandIn.reset(mapOf("odu.lte.auto.type" to "10"))
        val (pdn, apn) = networkSettings(3, "NUQ3000M")
        assertEquals("IPv4+v6", pdn)
        assertTrue(OduStandIn.get().receivedRequests().any { it.contains("\"/restful/lte/auto\"") })
        assertEquals(ESimApnSettingActivity::class.java.name, apn.component!!.className)
        assertEquals("10", apn.getStringExtra("type"))
        assertEquals("1", apn.getStringExtra("isAuto"))
    }

    @Test
    fun rtl6300ReadsLteApnAndTheProfileModelsReadTheirProfile() {
        // The RTL6300 reads the LTE APN instead. PDN "4" shows "IPv4 Only", and its values pass
        // straight through as the "type" and "isAuto" extras.
        OduStandIn.reset(mapOf("odu.ble.name" to "RTL6300-ODU-3456", "odu.apn.pdn" to "4", "odu.apn.auto" to "0"))
        val (pdn, apn) = networkSettings(1, "RTL6300")
        assertEquals("IPv4 Only", pdn)
        assertEquals(ApnSettingActivity::class.java.name, apn.component!!.className)
        assertEquals("4", apn.getStringExtra("type"))
        assertEquals("0", apn.getStringExtra("isAuto"))

        // NUQ3003M2 reads profile 0. Type "6" shows "IPv6 Only", and the APN screen gets the index
        // as an int extra plus the whole profile as a serializable extra.
        OduStandIn.reset(mapOf("odu.ble.name" to "NUQ3003M2-ODU-3456", "odu.profile.0.type" to "6"))
        val (profilePdn, profileApn) = networkSettings(3, "NUQ3003M2")
        assertEquals("IPv6 Only", profilePdn)
        assertTrue(OduStandIn.get().receivedRequests().any { it.contains("\"/restful/lte/profile/0\"") })
        assertEquals(TESimApnSettingActivity::class.java.name, profileApn.component!!.className)
        assertEquals("1", profileApn.getStringExtra("isAuto"))
        assertEquals(0, profileApn.getIntExtra("idx", -1))
        assertEquals("6", (profileApn.getSerializableExtra("lteProfileItem") as TLteProfileItem).Result.type)
    }
}
