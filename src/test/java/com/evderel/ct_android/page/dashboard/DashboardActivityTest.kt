/*
 * Tests DashboardActivity after reaching it the way the app does, and provides helpers for opening
 * and closing the screens it starts. dashboard() marks the ODU installed, links and logs in the
 * manager, stores the login's SIM facts in PrefUtils and opens the dashboard. openFromDashboard
 * and close move screens through their lifecycles, so only live screens observe the manager's
 * replies. Each test changes OduStandIn settings, drives the dashboard by taps, refreshes and
 * clock advances, then checks views, dialogs, device state and the next started activity.
 */
package com.evderel.ct_android.page.dashboard

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothGatt
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothInterface
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.launcher.SplashActivity
import com.evderel.ct_android.page.device_information.DeviceInfoActivity
import com.evderel.ct_android.page.internet_information.InternetInfoActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.network_settings.NetworkSettingsActivity
import com.evderel.ct_android.page.pin.DbEnterPinActivity
import com.evderel.ct_android.page.qrcode.StartScanSuccessActivity
import com.evderel.ct_android.page.rsrp.RadioDataTActivity
import com.evderel.ct_android.page.simInfo.SimInfoActivity
import com.evderel.odustandin.OduStandIn
import com.evderel.odustandin.StandInSettings
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mindrot.jbcrypt.BCrypt
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The way the app arrives at the dashboard: the ODU is saved as installed, the manager is linked
 * to it (scanBlue, as after the QR scan) and logged in, and the login's LTE status is stored as
 * LoginActivity stores it. Returns the dashboard's controller, opened and answered.
 */
fun OduTest.dashboard(model: Int = 3, modelName: String = "NUQ3000M"): ActivityController<DashboardActivity> {
    // The installed list holds only OduStandIn's MAC, so the dashboard treats this ODU as the
    // installed one.
    saveOdu(model, modelName, modelName)
    PrefUtils.put("IS_INSTALL", arrayListOf(OduStandIn.get().mac()))
    val from = open(StartScanSuccessActivity::class.java)
    val manager = BluetoothRtlManager.getInstance()
    // The callbacks are left empty; five idle seconds give the scan and the connection time to
    // finish.
    manager.scanBlue(from, object : BluetoothInterface {
        override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
        override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
    })
    idle(5000)
    // The password is sent as a bcrypt hash, and a low log cost of 4 keeps hashing quick in tests.
    manager.write("LOGIN", BluetoothApiUtils.getLoginStr("Login", "admin", BCrypt.hashpw("Admin1234", BCrypt.gensalt(4))), from)
    idle()
    // The first Result of the login reply holds the id saved as AUTHID. If there is no reply, the
    // !! throws and the setup fails here.
    PrefUtils.put("AUTHID", manager.loginItemLiveData.value!!.Result[0].login)
    manager.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), from)
    idle()
    // The SIM status and the remaining PIN and PUK counts are stored before the dashboard is
    // built, so its first setup already sees them.
    manager.lteStatusItemLoginLiveData.value!!.Result.let {
        PrefUtils.put("SIM_STATUS", it.sim_status)
        PrefUtils.put("COUNT_REMAIN_PIN", it.pin)
        PrefUtils.put("COUNT_REMAIN_PUK", it.puk)
    }
    // setup runs the dashboard through create, start and resume, and the idle lets its first
    // replies arrive before callers read views.
    return Robolectric.buildActivity(DashboardActivity::class.java).setup().also { idle() }
}

/**
 * Opens the screen the dashboard started last, as Android would: the dashboard stops under it
 * (its throughput poll pauses).
 */
fun OduTest.openFromDashboard(dashboard: ActivityController<DashboardActivity>): ActivityController<out Activity> {
    // nextStartedActivity removes the intent from the queue, so it must be the screen the
    // dashboard just started.
    val next = shadowOf(dashboard.get()).nextStartedActivity
    dashboard.pause().stop()
    // The class named in the intent is loaded by name, so one helper opens any screen the
    // dashboard starts.
    val screen = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(screen, next).setup().also { idle() }
}

/** Closes a screen for good, so that it no longer observes the manager's replies. */
fun ActivityController<*>.close() {
    // The state is read once, and pause and stop run only for states the screen has reached, so a
    // screen that is already stopped goes straight to destroy.
    val state = (get() as LifecycleOwner).lifecycle.currentState
    if (state.isAtLeast(Lifecycle.State.RESUMED)) pause()
    if (state.isAtLeast(Lifecycle.State.STARTED)) stop()
    destroy()
}

fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

fun AlertDialog.title(): String = shadowOf(this).title.toString()

/** Taps a button of the dialog; its listener runs on the main looper. */
fun OduTest.press(dialog: AlertDialog, button: Int = DialogInterface.BUTTON_POSITIVE) {
    dialog.getButton(button).performClick()
    idle(100)
}

class DashboardActivityTest : OduTest() {

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun DashboardActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The refresh listener is read from SwipeRefreshLayout's private mListener field and called
     * directly, in place of a pull gesture.
     */
    private fun DashboardActivity.refresh() =
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(findViewById(R.id.swipe_refresh), "mListener")
            .onRefresh()

    @Test
    fun showsTheOduStatusRefreshesOnPullAndShowsTheThroughputEveryTenSeconds() {
        val d = dashboard().get()
        assertEquals("4G", d.text(R.id.txt_Connection_status))
        // createdFromResId names the mipmap the drawable came from, so the signal icon is checked
        // by its resource.
        assertEquals(R.mipmap.ic_signal_4, shadowOf(d.findViewById<ImageView>(R.id.img_signal).drawable).createdFromResId)
        assertTrue(d.shown(R.id.img_signal))
        assertEquals("Operator", d.text(R.id.txt_operator))
        assertEquals("ONLINE", d.text(R.id.txt_status))
        assertTrue(d.shown(R.id.mobile_info))
        assertFalse(d.shown(R.id.layout_offline))
        assertFalse(d.findViewById<Switch>(R.id.sim_switch).isChecked)

        // Ten seconds on the clock let the dashboard's throughput poll run once before the
        // readings are checked.
        idle(10_000)
        assertEquals("001.0", d.text(R.id.txt_down))
        assertEquals("Mbps", d.text(R.id.down_unit))
        assertEquals("100.0", d.text(R.id.txt_up))
        assertEquals("Kbps", d.text(R.id.up_unit))

        // SA5G is shown as 5G. After the refresh, two idle seconds let the new status replies
        // arrive.
        StandInSettings.set("odu.tech_status", "SA5G")
        StandInSettings.set("odu.signal_level", "2")
        d.refresh()
        idle(2000)
        assertEquals("5G", d.text(R.id.txt_Connection_status))
        assertEquals(R.mipmap.ic_signal_2, shadowOf(d.findViewById<ImageView>(R.id.img_signal).drawable).createdFromResId)

        // A plmn_name of NULL hides the operator text, and a real name shows it again.
        for ((operator, shown) in listOf("NULL" to false, "Operator" to true)) {
            StandInSettings.set("odu.plmn_name", operator)
            d.refresh()
            idle(2000)
            assertEquals(operator, shown, d.shown(R.id.txt_operator))
        }
    }

    @Test
    fun throughputUnitsFollowTheRate() {
        val d = dashboard().get()
        // Each rate reads as three digits and one decimal, with the expected unit. For 100 only
        // the text 000.0 is checked, since its unit is null.
        for ((down, text, unit) in listOf(
            Triple("1543", "012.3", "Kbps"),
            Triple("125000", "001.0", "Mbps"),
            Triple("125000000", "001.0", "Gbps"),
            Triple("100", "000.0", null)
        )) {
            StandInSettings.set("odu.throughput.down", down)
            idle(10_000)
            assertEquals(down, text, d.text(R.id.txt_down))
            if (unit != null) assertEquals(down, unit, d.text(R.id.down_unit))
        }
    }

    @Test
    fun simStatesSetTheStatusPanelsAndSwitch() {
        // settings, sim text (null: SIM panel), switch, tool bar enabled
        val cases = listOf(
            Triple(mapOf("odu.sim.pin.lock" to "true", "odu.sim.pin.remember" to "1"), null, true),
            Triple(mapOf("odu.sim.pin.lock" to "true"), "SIM Card Locked", true),
            Triple(mapOf("odu.sim.pin.tries" to "0"), "SIM Card Locked", true),
            Triple(mapOf("odu.sim.present" to "false"), "No SIM", false),
            Triple(mapOf("odu.sim.error" to "6"), "SIM Error", false),
            Triple(mapOf("odu.sim.error" to "7"), "Invalid SIM", false)
        )
        // In the first case, a PIN lock with remember 1 still gives the mobile panel and an
        // enabled tool bar. A lock without remember, or zero PIN tries, reads SIM Card Locked.
        for ((settings, simText, switchOn) in cases) {
            // OduApplication and its flag outlive each round, so the flag is cleared before the
            // next dashboard is built.
            OduApplication.isNeedShowOduNotFound = false
            OduStandIn.reset(settings)
            val controller = dashboard()
            val d = controller.get()
            // The settings map's text labels each assertion, so a failure names its case.
            val case = settings.toString()
            assertEquals(case, simText == null, d.shown(R.id.mobile_info))
            assertEquals(case, simText != null, d.shown(R.id.layout_offline))
            if (simText != null) {
                assertEquals(case, simText, d.text(R.id.txt_sim_status))
                assertEquals(case, "OFFLINE", d.text(R.id.txt_status))
            }
            assertEquals(case, switchOn, d.findViewById<Switch>(R.id.sim_switch).isChecked)
            // a locked or blocked SIM disables the tool bar (the drawer) and the throughput area
            val locked = simText == "SIM Card Locked"
            assertEquals(case, !locked, d.findViewById<Toolbar>(R.id.tool_bar).isEnabled)
            assertEquals(case, !locked, d.findViewById<View>(R.id.layout_throughput).isEnabled)
            // With no SIM, the throughput poll writes n/a in both fields.
            if (simText == "No SIM") {
                idle(10_000)
                assertEquals("n/a", d.text(R.id.txt_down))
                assertEquals("n/a", d.text(R.id.txt_up))
            }
            // Closing ends this round's dashboard, so it no longer observes the manager when the
            // next round links again.
            controller.close()
        }
    }

    @Test
    fun tilesOpenTheirScreens() {
        val d = dashboard().get()
        for ((tile, screen) in listOf(
            R.id.layout_internet to InternetInfoActivity::class.java,
            R.id.layout_sim to SimInfoActivity::class.java,
            R.id.layout_device to DeviceInfoActivity::class.java,
            R.id.layout_radio_data to RadioDataTActivity::class.java,
            R.id.layout_network_settings to NetworkSettingsActivity::class.java
        )) {
            d.findViewById<View>(tile).performClick()
            // Each tap's intent is taken off the queue, so the next tile's check sees its own
            // intent.
            val next = shadowOf(d).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            if (screen == RadioDataTActivity::class.java) {
                // The extra carries the raw LTE, while the dashboard's label for the same default
                // reads 4G.
                assertEquals("LTE", next.getStringExtra("tech_status"))
            }
        }
    }

    @Test
    fun tilesShowTheSimDialogsWhenTheSimSaysSo() {
        OduStandIn.reset(mapOf("odu.sim.present" to "false"))
        val controller = dashboard(3, "NUQ3000M")
        val d = controller.get()
        // With no SIM, the internet tile shows the eSIM working dialog. After that dialog is
        // pressed, the device tile shows the check-SIM dialog, and neither tile starts a screen.
        d.findViewById<View>(R.id.layout_internet).performClick()
        assertEquals(d.getString(R.string.eSIM_working_title), latestDialog().title())
        press(latestDialog())
        d.findViewById<View>(R.id.layout_device).performClick()
        assertEquals(d.getString(R.string.Check_ODU_SIM_card), latestDialog().title())
        assertNull(shadowOf(d).nextStartedActivity)
        controller.close()

        OduApplication.isNeedShowOduNotFound = false
        OduStandIn.reset(mapOf("odu.sim.pin.tries" to "0"))
        val blocked = dashboard().get()
        PrefUtils.put("SIM_STATUS", "1")  // as read at login, before the SIM was blocked
        // The refresh must take the zero PIN tries from the device over the stored SIM_STATUS, so
        // the network settings tile asks for the PIN instead of opening.
        blocked.refresh()
        idle(2000)
        blocked.findViewById<View>(R.id.layout_network_settings).performClick()
        assertEquals(blocked.getString(R.string.SIM_is_Locked), latestDialog().title())
        press(latestDialog())
        val pin = shadowOf(blocked).nextStartedActivity
        assertEquals(DbEnterPinActivity::class.java.name, pin.component!!.className)
        // The default of true makes this check fail if the extra is missing, so isClickLock must
        // be sent as false.
        assertFalse(pin.getBooleanExtra("isClickLock", true))
    }

    @Test
    fun logOutAsksToConfirmLogsOutAtTheOduAndOpensTheLogin() {
        val d = dashboard().get()
        d.findViewById<View>(R.id.txt_logout).performClick()
        assertEquals(d.getString(R.string.log_out), latestDialog().title())
        press(latestDialog())
        idle()
        // Confirming clears the device's authId, opens the login with isReconnect false and
        // finishes the dashboard.
        assertNull(OduStandIn.get().device().authId)
        val login = shadowOf(d).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertFalse(login.getBooleanExtra("isReconnect", true))
        assertTrue(d.isFinishing)
    }

    @Test
    fun factoryResetCountsDownThenRestartsAtTheSplash() {
        val d = dashboard().get()
        d.findViewById<View>(R.id.alert).performClick()
        // The alert opens a plain dialog whose first_l row leads to the factory reset
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.first_l).performClick()
        assertEquals(d.getString(R.string.factory_reset), latestDialog().title())
        press(latestDialog())
        idle()
        assertTrue(OduStandIn.get().receivedRequests().any { it.contains("/restful/CoreM/reset_default") })
        // The reset request has gone out, yet only the countdown dialog is showing and no screen
        // has started.
        val countdown = ShadowDialog.getLatestDialog()
        assertTrue(countdown.isShowing)
        assertNull(shadowOf(d).nextStartedActivity)

        // After 100 seconds the countdown is gone, AUTHID and MODEL are cleared, and the app
        // restarts at the splash.
        idle(100_000)
        assertFalse(countdown.isShowing)
        assertEquals("", PrefUtils.get("AUTHID", "x"))
        // The defaults x and 1 differ from the expected values, so a key left unset would not pass
        // these checks.
        assertEquals(0, PrefUtils.get<Int>("MODEL", 1))
        assertEquals(SplashActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertTrue(d.isFinishing)
    }

    @Test
    fun removeThisOduForgetsItDisconnectsAndRestartsAtTheSplash() {
        val d = dashboard().get()
        d.findViewById<View>(R.id.alert).performClick()
        // The second_l row of the same dialog leads to removing the ODU.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.second_l).performClick()
        assertEquals(d.getString(R.string.remove_this_ODU), latestDialog().title())
        press(latestDialog())
        idle()
        // Confirming unlinks OduStandIn, empties IS_INSTALL, resets MODEL and AUTHID, and restarts
        // at the splash.
        assertFalse(OduStandIn.get().isLinked)
        assertEquals(arrayListOf<String>(), PrefUtils.get("IS_INSTALL", arrayListOf("x")))
        assertEquals(0, PrefUtils.get<Int>("MODEL", 1))
        assertEquals("", PrefUtils.get("AUTHID", "x"))
        assertEquals(SplashActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertTrue(d.isFinishing)
    }
}
