/*
 * Tests TESimApnSettingActivity on an NUQ2002, linked as model 3. apn0's profile_index names the
 * profile in use: 0 for automatic, or a higher index for a manual profile that a save rewrites.
 * manualProfile builds the seven odu.profile.N settings of a manual profile N, with the given APN
 * name, an empty user and password, auth method 0 and type 10.
 */
package com.evderel.ct_android.page.apnSetting

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.evderel.ct_android.R
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.android.controller.ActivityController

class TESimApnSettingActivityTest : ApnScreenTest<TESimApnSettingActivity>(TESimApnSettingActivity::class.java) {

    private fun start(vararg odu: Pair<String, String>) = link(3, "NUQ2002", *odu)
    private fun ActivityController<TESimApnSettingActivity>.switchOn() = get().findViewById<Switch>(R.id.apn_switch).isChecked

    private fun manualProfile(n: Int, name: String) = arrayOf(
        "odu.profile.$n.profile_name" to "p$n", "odu.profile.$n.dial_num" to "*99#", "odu.profile.$n.apn_name" to name,
        "odu.profile.$n.apn_user" to "", "odu.profile.$n.apn_password" to "", "odu.profile.$n.apn_auth_method" to "0",
        "odu.profile.$n.type" to "10"
    )

    @Test
    fun switchingToManualWritesAFreeProfileMakesItTheApnAndShowsItAgain() {
        start()
        var apn = openApn()
        assertEquals("internet", apn.text(R.id.edt_name))

        apn.click(R.id.r_switch)
        apn.type(R.id.edt_name, "corp.apn")
        apn.type(R.id.edt_user, "alice")
        apn.type(R.id.edt_password, "s3cret")
        apn.get().findViewById<Spinner>(R.id.spinner_type).setSelection(2)
        apn.click(R.id.btn_save)
        assertEquals("Setup successful", lastToast())
        val device = OduStandIn.get().device()
        // Starting from the default device, the manual values land in profile 1 and apn0 points at
        // it. The password appears in no request text.
        assertEquals("1", device.apn0["profile_index"])
        assertEquals("alice", device.profiles[1]["apn_user"])
        assertEquals("s3cret", device.profiles[1]["apn_password"])
        assertFalse(OduStandIn.get().receivedRequests().any { "s3cret" in it })

        close(apn)
        apn = openApn()
        assertFalse(apn.switchOn())
        assertEquals("corp.apn", apn.text(R.id.edt_name))
        assertEquals("alice", apn.text(R.id.edt_user))
        assertEquals("s3cret", apn.text(R.id.edt_password))
        assertEquals("CHAP", apn.get().findViewById<Spinner>(R.id.spinner_type).selectedItem)
    }

    @Test
    fun aManualProfileIsWrittenInPlaceAndAutomaticSetsProfileZero() {
        // With apn0 already on profile 1, the screen opens showing that manual profile.
        start("odu.profile.count" to "2", "odu.apn0.profile_index" to "1", *manualProfile(1, "work.apn"))
        val apn = openApn()
        assertEquals("work.apn", apn.text(R.id.edt_name))
        apn.type(R.id.edt_name, "work2.apn")
        apn.click(R.id.btn_save)
        val device = OduStandIn.get().device()
        // There are still two profiles, so profile 1 was rewritten in place and stays the one in
        // use.
        assertEquals(listOf("internet", "work2.apn"), device.profiles.map { it["apn_name"] })
        assertEquals("1", device.apn0["profile_index"])

        apn.click(R.id.r_switch)
        apn.click(R.id.btn_save)
        // Automatic mode sets profile_index to 0 and stores AUTO 1.
        assertEquals("0", device.apn0["profile_index"])
        assertEquals("1", PrefUtils.get("AUTO", ""))
    }

    @Test
    fun switchingToManualWithSeveralFreeProfilesMakesTheLastWrittenOneTheApn() {
        start("odu.profile.count" to "3", *manualProfile(1, "one.apn"), *manualProfile(2, "two.apn"))
        val apn = openApn()
        apn.click(R.id.r_switch)
        apn.type(R.id.edt_name, "corp.apn")
        apn.click(R.id.btn_save)
        val device = OduStandIn.get().device()
        // Both free profiles, 1 and 2, get the same values, and apn0 ends on the last one written,
        // index 2. AUTO is 0 in manual mode.
        assertEquals(listOf("internet", "corp.apn", "corp.apn"), device.profiles.map { it["apn_name"] })
        assertEquals("2", device.apn0["profile_index"])
        assertEquals("0", PrefUtils.get("AUTO", ""))
    }

    @Test
    fun anAuthMethodStoredByNameIsKeptAndPapPlusChapIsSaved() {
        // The last pair overrides manualProfile's auth method 0 with the name PAP, since mapOf
        // keeps the last value for a repeated key.
        start("odu.profile.count" to "2", "odu.apn0.profile_index" to "1", *manualProfile(1, "work.apn"), "odu.profile.1.apn_auth_method" to "PAP")
        val apn = openApn()
        val spinner = apn.get().findViewById<Spinner>(R.id.spinner_type)
        assertEquals("PAP", spinner.selectedItem)
        apn.click(R.id.btn_save)
        // A method read as the name PAP is saved back as its code 1.
        assertEquals("1", OduStandIn.get().device().profiles[1]["apn_auth_method"])

        // Spinner position 3 is saved as code 3.
        spinner.setSelection(3)
        apn.click(R.id.btn_save)
        assertEquals("3", OduStandIn.get().device().profiles[1]["apn_auth_method"])
    }
}
