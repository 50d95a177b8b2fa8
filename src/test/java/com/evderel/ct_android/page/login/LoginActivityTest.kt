/*
 * Tests the login screen of a saved ODU from the first tap to the screen it leads to, across SIM,
 * eSIM, model and session cases, and also tests LoginPresenter alone with hand-written model and
 * view objects. Most tests reset OduStandIn to set up their case, then call loginScreen(). logIn()
 * taps the button and idles, and the outcome is read from PrefUtils, the latest alert dialog and
 * nextScreen().
 */
package com.evderel.ct_android.page.login

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.eSim.NetworkAvailableActivity
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.mount_odu.FindPlaceActivity
import com.evderel.ct_android.page.mount_odu.MFindPlaceActivity
import com.evderel.odustandin.OduStandIn
import com.evderel.odustandin.StandInSettings
import com.nx.kv.commonutils.PrefUtils
import crop.computer.askey.androidlib.http.request.RequestCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LoginActivityTest : OduTest() {

    /** The login screen of a saved ODU, which it finds and links to itself (the LastMac route). */
    private fun loginScreen(model: Int = 2, name: String = "NUQ3000M"): LoginActivity {
        // The password stored under PASSWORD is what the screen pre-fills, as the first test
        // checks; the assertTrue below stops the test early if linking did not happen.
        saveOdu(model, name, name)
        PrefUtils.put("PASSWORD", "Admin1234")
        val login = open(LoginActivity::class.java, Intent().putExtra("LastMac", OduStandIn.get().mac()))
        idle()
        assertTrue(OduStandIn.get().isLinked)
        return login
    }

    private fun LoginActivity.logIn() {
        findViewById<Button>(R.id.btn_login).performClick()
        idle()
    }

    @Test
    fun theLabelPasswordLogsInAndAReadySimOpensTheFindPlaceGuide() {
        val login = loginScreen()
        assertEquals("Admin1234", login.findViewById<EditText>(R.id.edt_password).text.toString())
        assertEquals("admin", login.findViewById<TextView>(R.id.txt_admin).text.toString())

        login.logIn()
        // A successful login stores the device's authId under AUTHID and SIM status 1 under
        // SIM_STATUS.
        assertEquals(OduStandIn.get().device().authId, PrefUtils["AUTHID", ""])
        assertEquals("1", PrefUtils["SIM_STATUS", ""])
        assertEquals(FindPlaceActivity::class.java.name, nextScreen(login))
    }

    @Test
    fun anInstalledOduOpensTheDashboard() {
        // IS_INSTALL holds a list of MACs; with this ODU's MAC in it, login skips the mounting
        // guide and goes to the dashboard.
        PrefUtils.put("IS_INSTALL", arrayListOf(OduStandIn.get().mac()))
        val login = loginScreen()
        login.logIn()
        assertEquals(DashboardActivity::class.java.name, nextScreen(login))
    }

    @Test
    fun theM2ModelsLogInAsAdminAndOpenTheirOwnGuide() {
        // The M2 name and an admin user of "Admin" change both the label shown and the guide that
        // follows.
        OduStandIn.reset(mapOf("odu.ble.name" to "NUQ3003M2-ODU-3456", "odu.admin.user" to "Admin"))
        val login = loginScreen(2, "NUQ3003M2")
        assertEquals("Admin", login.findViewById<TextView>(R.id.txt_admin).text.toString())
        login.logIn()
        assertEquals(MFindPlaceActivity::class.java.name, nextScreen(login))
    }

    @Test
    fun aWrongPasswordShowsTheOdusMessageClearsTheFieldAndTheEmptyFieldKeepsLoginOff() {
        val login = loginScreen()
        login.findViewById<EditText>(R.id.edt_password).setText("Admin12345")
        login.logIn()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Login failed", shadowOf(dialog).title.toString())
        assertEquals("Invalid password", shadowOf(dialog).message.toString())
        // AUTHID stays at its empty default and nothing is started, so a failed login neither
        // stores an id nor moves on.
        assertEquals("", PrefUtils["AUTHID", ""])
        assertNull(nextScreen(login))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals("", login.findViewById<EditText>(R.id.edt_password).text.toString())
        assertFalse(login.findViewById<Button>(R.id.btn_login).isEnabled)
    }

    @Test
    fun withoutASimTheLoginStaysAndAsksToCheckTheSim() {
        OduStandIn.reset(mapOf("odu.sim.present" to "false"))
        val login = loginScreen()
        login.logIn()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Check ODU SIM card", shadowOf(dialog).title.toString())
        assertEquals("No SIM card", shadowOf(dialog).message.toString())
        assertNull(nextScreen(login))
    }

    @Test
    fun anESimModelWithoutAnEnabledProfileGoesToGetOne() {
        // Model 3 without a SIM takes the eSIM route, and with no profiles set it opens
        // NetworkAvailableActivity.
        OduStandIn.reset(mapOf("odu.sim.present" to "false"))
        val login = loginScreen(3, "NUQ3000M")
        login.logIn()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(NetworkAvailableActivity::class.java.name, next.component!!.className)
        // The defaults are picked to fail when an extra is missing: true for isExitProfile, and
        // getStringExtra gives null, not an empty string, for an absent HttpReq.
        assertFalse(next.getBooleanExtra("isExitProfile", true))
        assertEquals("", next.getStringExtra("HttpReq"))
    }

    @Test
    fun anESimModelWithAnEnabledProfileGoesOnToTheSimCheck() {
        // With two profile entries, the ICCID saved is the number that leads the second entry, and
        // login then goes on to the find-place guide, as it does with a physical SIM.
        OduStandIn.reset(mapOf(
            "odu.sim.present" to "false",
            "odu.esim.profiles" to "89049032000000000000:0:0;89886920000000000017:1:2"
        ))
        val login = loginScreen(3, "NUQ3000M")
        login.logIn()
        assertEquals("89886920000000000017", PrefUtils["ICCID", ""])
        assertEquals(FindPlaceActivity::class.java.name, nextScreen(login))
    }

    @Test
    fun aSessionHeldByABrowserShowsOneConnectionUnsuccessfulDialogAtATime() {
        val login = loginScreen()
        StandInSettings.set("odu.browser.session", "true")
        fun shown() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { it.isShowing && shadowOf(it).title.toString() == "Connection unsuccessful" }

        // Two taps in a row must still show a single "Connection unsuccessful" dialog; shown()
        // counts only dialogs that are still showing with that title.
        login.logIn()
        login.logIn()
        assertEquals(1, shown().size)
        assertNull(nextScreen(login))

        shown().single().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(0, shown().size)
        assertFalse(loadingShown())
        // Once the dialog is dismissed, a new tap shows it again, so the one-at-a-time rule is
        // released on dismissal.
        login.logIn()
        assertEquals(1, shown().size)
    }

    @Test
    fun thePresenterLogsInAsAdminWithThePasswordTheUserTyped() {
        var sent: List<String?>? = null
        // Only login records anything. The callback is never called, so the presenter gets no
        // reply, and the test checks only the user name and password it sent.
        val model = object : ILoginModel {
            override fun login(username: String?, password: String?, requestCallback: RequestCallback?) {
                sent = listOf(username, password)
            }
            override fun getMyLanguage(requestCallback: RequestCallback?) {}
            override fun cacheAuthID(authID: String?) {}
            override fun enableEncryptionApi(enabled: Boolean, key: String?) {}
            override fun enableEncryptionLogin(enabled: Boolean, key: String?) {}
        }
        val view = object : ILoginView {
            override fun getPassword() = "Admin1234"
            override fun showDialog(title: String, message: String) {}
            override fun runOnMainThread(task: Runnable) {}
            override fun goToActivity(cls: Class<*>, finishCurrent: Boolean, clearTask: Boolean) {}
        }
        LoginPresenter(view, model, RuntimeEnvironment.getApplication()).login()
        // The user name is the fixed "admin" even though the view supplies only the password.
        assertEquals(listOf("admin", "Admin1234"), sent)
    }
}
