/*
 * Tests ESimApnSettingActivity on an NUQ3000M, linked as model 3. Here the manual settings sit in
 * an indexed profile list. lte auto picks automatic or manual, profile_index names the profile in
 * use, and a manual save rewrites that profile. Tapping r_switch flips between the two modes, and
 * the apn_switch check state shows which one is set.
 */
package com.evderel.ct_android.page.apnSetting

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.evderel.ct_android.R
import com.evderel.ct_android.bean.ESimProfileIndexInfo
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class ESimApnSettingActivityTest : ApnScreenTest<ESimApnSettingActivity>(ESimApnSettingActivity::class.java) {

    private fun start(vararg odu: Pair<String, String>) = link(3, "NUQ3000M", *odu)

    @Test
    fun theProfileInUseIsWrittenAndShownAgain() {
        start()
        System.clearProperty("odu.tdes.key")  // as on a phone: the app has its own key
        var apn = openApn()
        assertEquals("internet", apn.text(R.id.edt_name))

        // Leaving automatic mode shows the manual fields.
        apn.click(R.id.r_switch)
        assertEquals(View.VISIBLE, apn.get().findViewById<View>(R.id.layout_name).visibility)
        apn.type(R.id.edt_name, "corp.apn")
        apn.type(R.id.edt_user, "alice")
        apn.type(R.id.edt_password, "s3cret")
        // Spinner position 2 is CHAP, as the reopened screen shows.
        apn.get().findViewById<Spinner>(R.id.spinner_type).setSelection(2)
        apn.click(R.id.btn_save)
        assertEquals("Setup successful", lastToast())
        // Only one toast is shown: the save reports success once.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("0", OduStandIn.get().device().lteAuto)
        // With no profile index given, profile 0 is the one rewritten, and its password appears in
        // no request text.
        val profile = OduStandIn.get().device().profiles[0]
        assertEquals("corp.apn", profile["apn_name"])
        assertEquals("s3cret", profile["apn_password"])
        assertFalse(OduStandIn.get().receivedRequests().any { "s3cret" in it })

        close(apn)
        apn = openApn()
        assertEquals("corp.apn", apn.text(R.id.edt_name))
        assertEquals("alice", apn.text(R.id.edt_user))
        assertEquals("s3cret", apn.text(R.id.edt_password))
        assertEquals("CHAP", apn.get().findViewById<Spinner>(R.id.spinner_type).selectedItem)
        assertFalse(apn.get().findViewById<Switch>(R.id.apn_switch).isChecked)

        apn.click(R.id.r_switch)
        apn.click(R.id.btn_save)
        // Switching back to automatic and saving adds the second toast, and a later open finds the
        // switch on.
        assertEquals(2, ShadowToast.shownToastCount())
        close(apn)
        assertTrue(openApn().get().findViewById<Switch>(R.id.apn_switch).isChecked)
    }

    @Test
    fun theIndexChoosesFromAListAndAutomaticSetsTheAutomaticApnWithItsPdnType() {
        // Index 1 picks the second of two profiles. Its auth method 1 reads as PAP, and
        // lte.auto.type 4 is the PDN type that automatic mode must keep.
        start(
            "odu.lte.auto" to "0", "odu.lte.auto.type" to "4", "odu.lte.profile_index" to "1", "odu.profile.count" to "2",
            "odu.profile.1.profile_name" to "work", "odu.profile.1.dial_num" to "*99#", "odu.profile.1.apn_name" to "work.apn",
            "odu.profile.1.apn_user" to "", "odu.profile.1.apn_password" to "", "odu.profile.1.apn_auth_method" to "1",
            "odu.profile.1.type" to "4"
        )
        val apn = openApn()
        assertEquals("work.apn", apn.text(R.id.edt_name))
        assertEquals("PAP", apn.get().findViewById<Spinner>(R.id.spinner_type).selectedItem)
        apn.type(R.id.edt_name, "work2.apn")
        apn.click(R.id.btn_save)
        val profiles = OduStandIn.get().device().profiles
        // Only profile 1 is rewritten: profile 0 keeps internet and the index stays 1.
        assertEquals(listOf("internet", "work2.apn"), profiles.map { it["apn_name"] })
        assertEquals("1", OduStandIn.get().device().profileIndex)

        apn.click(R.id.r_switch)
        assertTrue(apn.get().findViewById<Switch>(R.id.apn_switch).isChecked)
        apn.click(R.id.btn_save)
        assertEquals("1", OduStandIn.get().device().lteAuto)
        assertEquals("4", OduStandIn.get().device().lteAutoType)
        // Automatic mode is also stored as AUTO 1 in PrefUtils.
        assertEquals("1", PrefUtils.get("AUTO", ""))
    }

    @Test
    fun aFailedIndexReadOrManualSaveEndsTheLoading() {
        start("odu.lte.profile_index" to "3")  // names no profile: the ODU refuses the write
        val apn = openApn()
        // Saving manual settings against the unknown index 3 is refused, and the loading must
        // still close.
        apn.click(R.id.r_switch)
        apn.click(R.id.btn_save)
        assertFalse(loadingShown())

        close(apn)
        // On the next open, replies are held and a failed index read is pushed into the manager,
        // which must close the loading as well.
        holdReplies()
        openApn()
        BluetoothRtlManager.getInstance().eSimProfileIndexInfoLiveData.value = failed(ESimProfileIndexInfo::class.java)
        assertFalse(loadingShown())
    }
}
