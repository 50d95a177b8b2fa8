package com.evderel.ct_android.page.apnSetting

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.network_settings.NetworkSettingsActivity
import com.evderel.ct_android.page.qrcode.StartScanSuccessActivity
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ApnSettingActivityTest : OduTest() {

    private lateinit var settings: ActivityController<NetworkSettingsActivity>
    private var screen: ActivityController<ApnSettingActivity>? = null

    /** Leaves as the app would, so that the screens' replies reset on destroy reach no next test. */
    @After
    fun closeScreens() {
        screen?.destroy()
        if (this::settings.isInitialized) settings.destroy()
    }

    private fun start(vararg odu: Pair<String, String>) {
        OduStandIn.reset(mapOf("odu.ble.name" to "RTL6300-ODU-3456", *odu))
        saveOdu(1, "RTL6300", "RTL6300")
        connect(open(StartScanSuccessActivity::class.java))
        settings = Robolectric.buildActivity(NetworkSettingsActivity::class.java).setup()
        idle()
    }

    /** Taps "APN settings" and opens the screen NetworkSettingsActivity starts. */
    private fun openApn(): ActivityController<ApnSettingActivity> {
        settings.get().findViewById<View>(R.id.apn_setting).performClick()
        val next = shadowOf(settings.get()).nextStartedActivity
        assertEquals(ApnSettingActivity::class.java.name, next.component!!.className)
        settings.pause()
        return Robolectric.buildActivity(ApnSettingActivity::class.java, next).setup().also { screen = it; idle() }
    }

    private fun close(apn: ActivityController<ApnSettingActivity>) {
        apn.pause().stop().destroy()
        screen = null
        settings.resume()
        idle()
    }

    private fun ActivityController<ApnSettingActivity>.text(id: Int) = get().findViewById<EditText>(id).text.toString()
    private fun ActivityController<ApnSettingActivity>.type(id: Int, text: String) = get().findViewById<EditText>(id).setText(text)
    private fun ActivityController<ApnSettingActivity>.click(id: Int) = get().findViewById<View>(id).performClick().also { idle() }
    private fun ActivityController<ApnSettingActivity>.switch() = get().findViewById<Switch>(R.id.apn_switch)

    @Test
    fun aManualApnIsWrittenMadeActiveAndShownAgain() {
        start()
        var apn = openApn()
        assertEquals("internet", apn.text(R.id.edt_name))
        assertTrue(apn.switch().isChecked)

        apn.switch().performClick()
        assertEquals(View.VISIBLE, apn.get().findViewById<View>(R.id.layout_name).visibility)
        apn.type(R.id.edt_name, "corp.apn")
        apn.type(R.id.edt_user, "alice")
        apn.type(R.id.edt_password, "s3cret")
        apn.get().findViewById<Spinner>(R.id.spinner_type).setSelection(1)
        apn.click(R.id.btn_save)
        assertEquals("Setup successful", lastToast())
        val device = OduStandIn.get().device().apn
        assertEquals("0", device["auto"])
        assertEquals("s3cret", device["pwd"])
        assertFalse(OduStandIn.get().receivedRequests().any { "s3cret" in it })

        close(apn)
        apn = openApn()
        assertFalse(apn.switch().isChecked)
        assertEquals("corp.apn", apn.text(R.id.edt_name))
        assertEquals("alice", apn.text(R.id.edt_user))
        assertEquals("s3cret", apn.text(R.id.edt_password))
        assertEquals("PAP", apn.get().findViewById<Spinner>(R.id.spinner_type).selectedItem)
    }

    @Test
    fun aSavedProfileIsRewrittenInPlaceAndAutomaticOnSetsTheAutomaticApn() {
        start(
            "odu.apn.auto" to "0", "odu.askey.count" to "1", "odu.askey.1.profile_name" to "profile_forApp",
            "odu.askey.1.apn_name" to "old", "odu.askey.1.apn_user" to "", "odu.askey.1.apn_password" to "",
            "odu.askey.1.apn_auth_method" to "0", "odu.askey.1.type" to "10"
        )
        val apn = openApn()
        apn.type(R.id.edt_name, "new")
        apn.click(R.id.btn_save)
        val profiles = OduStandIn.get().device().askeyProfiles
        assertEquals(listOf("new"), profiles.map { it["apn_name"] })
        assertEquals("new", OduStandIn.get().device().apn["name"])

        apn.switch().performClick()
        apn.click(R.id.btn_save)
        assertEquals("1", OduStandIn.get().device().apn["auto"])
    }
}
