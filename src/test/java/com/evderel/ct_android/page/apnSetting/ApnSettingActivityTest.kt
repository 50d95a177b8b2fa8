/*
 * Tests ApnSettingActivity on an RTL6300, linked as model 1 through ApnScreenTest, with OduStandIn
 * acting as the device. start seeds the device with odu.* settings. Each test opens the APN
 * screen, edits and saves, then checks both OduStandIn's stored APN and what a reopened screen
 * shows. The apn_switch stands for the automatic APN: unchecking it shows the manual fields and
 * saves auto 0, and checking it again saves auto 1.
 */
package com.evderel.ct_android.page.apnSetting

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.evderel.ct_android.R
import com.evderel.ct_android.bean.ApnSettingsItem
import com.evderel.ct_android.bean.AskeyApnInfoActiveItem
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.odustandin.OduStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController

class ApnSettingActivityTest : ApnScreenTest<ApnSettingActivity>(ApnSettingActivity::class.java) {

    private fun start(vararg odu: Pair<String, String>) = link(1, "RTL6300", *odu)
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
        // Spinner position 1 is PAP, as the reopened screen shows.
        apn.get().findViewById<Spinner>(R.id.spinner_type).setSelection(1)
        apn.click(R.id.btn_save)
        assertEquals("Setup successful", lastToast())
        val device = OduStandIn.get().device().apn
        assertEquals("0", device["auto"])
        assertEquals("s3cret", device["pwd"])
        // The password is stored on the device as pwd, yet it appears in no request text, so it is
        // never sent in plain form.
        assertFalse(OduStandIn.get().receivedRequests().any { "s3cret" in it })

        close(apn)
        // A new activity is built for the reopen, so these values come from what it loads rather
        // than from the closed screen's fields.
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
        // There is one profile before and after the save, so the save rewrote profile_forApp in
        // place, and the active APN name follows it.
        assertEquals(listOf("new"), profiles.map { it["apn_name"] })
        assertEquals("new", OduStandIn.get().device().apn["name"])

        apn.switch().performClick()
        apn.click(R.id.btn_save)
        assertEquals("1", OduStandIn.get().device().apn["auto"])
    }

    @Test
    fun anAuthTypeReportedByNameIsShownAndSavedAsItsCode() {
        // The device reports the auth method as the name PAP; the spinner shows that name, and
        // saving writes its code 1.
        start("odu.apn.auto" to "0", "odu.apn.auth" to "PAP")
        val apn = openApn()
        assertEquals("PAP", apn.get().findViewById<Spinner>(R.id.spinner_type).selectedItem)
        apn.click(R.id.btn_save)
        assertEquals("1", OduStandIn.get().device().apn["auth"])
    }

    @Test
    fun aFailedProfileReadOrActivationEndsTheLoadingAndIsNotShownAsSuccess() {
        start()
        // With replies held, the test pushes failed replies into the manager's LiveData that the
        // screen observes. Each failed reply must close the loading, and a failed activation must
        // not toast success.
        holdReplies()
        val apn = openApn()
        val manager = BluetoothRtlManager.getInstance()
        manager.apnSettingProfileInfoLiveData.value = failed(ApnSettingsItem::class.java)
        assertFalse(loadingShown())

        apn.click(R.id.btn_save)
        manager.askeyApnInfoActiveItemLiveData.value = failed(AskeyApnInfoActiveItem::class.java)
        assertFalse(loadingShown())
        assertNotEquals("Setup successful", lastToast())
    }
}
