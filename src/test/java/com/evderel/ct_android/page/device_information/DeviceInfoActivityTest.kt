/*
 * Checks that the device information screen, opened from the dashboard's device row, shows the
 * four identifiers read from StandInSettings.
 */
package com.evderel.ct_android.page.device_information

import android.view.View
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.openFromDashboard
import com.evderel.odustandin.StandInSettings
import org.junit.Assert.assertEquals
import org.junit.Test

class DeviceInfoActivityTest : OduTest() {

    @Test
    fun showsTheImeiIccidImsiAndMsisdnOfTheOdu() {
        val dashboard = dashboard()
        dashboard.get().findViewById<View>(R.id.layout_device).performClick()
        val info = openFromDashboard(dashboard).get() as DeviceInfoActivity
        // Each view id is paired with the settings key whose value it must show verbatim, and a
        // mismatch in any of the four fails the test.
        for ((id, setting) in listOf(
            R.id.txt_imei to "odu.imei", R.id.txt_iccid to "odu.iccid",
            R.id.txt_imsi to "odu.imsi", R.id.txt_msimdn to "odu.msisdn"
        )) {
            assertEquals(StandInSettings.get(setting), info.findViewById<TextView>(id).text.toString())
        }
    }
}
