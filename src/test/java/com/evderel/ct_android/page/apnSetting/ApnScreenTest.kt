package com.evderel.ct_android.page.apnSetting

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.GsonUtils
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.network_settings.NetworkSettingsActivity
import com.evderel.ct_android.page.qrcode.StartScanSuccessActivity
import com.evderel.odustandin.OduStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Reaches an APN screen as the app does: linked to the ODU, through NetworkSettingsActivity. */
abstract class ApnScreenTest<T : Activity>(private val screenClass: Class<T>) : OduTest() {

    private lateinit var settings: ActivityController<NetworkSettingsActivity>
    private var screen: ActivityController<T>? = null

    /** Leaves as the app would, so that the screens' replies reset on destroy reach no next test. */
    @After
    fun closeScreens() {
        screen?.destroy()
        if (this::settings.isInitialized) settings.destroy()
    }

    /** Links to the stand-in ODU, named for [modelName], and opens the network settings. */
    fun link(model: Int, modelName: String, vararg odu: Pair<String, String>) {
        OduStandIn.reset(mapOf("odu.ble.name" to "$modelName-ODU-3456", *odu))
        saveOdu(model, modelName, modelName)
        connect(open(StartScanSuccessActivity::class.java))
        settings = Robolectric.buildActivity(NetworkSettingsActivity::class.java).setup()
        idle()
    }

    /** Taps "APN settings" and opens the screen NetworkSettingsActivity starts. */
    fun openApn(): ActivityController<T> {
        settings.get().findViewById<View>(R.id.apn_setting).performClick()
        val next = shadowOf(settings.get()).nextStartedActivity
        assertEquals(screenClass.name, next.component!!.className)
        settings.pause()
        return Robolectric.buildActivity(screenClass, next).setup().also { screen = it; idle() }
    }

    fun close(apn: ActivityController<T>) {
        apn.pause().stop().destroy()
        screen = null
        settings.resume()
        idle()
    }

    /** Holds back the stand-in's replies: the test gives the device's reply through the manager. */
    fun holdReplies() = System.setProperty("odu.reply.delay.ms", "600000")

    /** A reply with a non-ok status, parsed as the manager parses the ODU's replies. */
    fun <R> failed(reply: Class<R>): R = GsonUtils.fromJson("""{"Status":"fail"}""", reply)

    fun ActivityController<T>.text(id: Int) = get().findViewById<EditText>(id).text.toString()
    fun ActivityController<T>.type(id: Int, text: String) = get().findViewById<EditText>(id).setText(text)
    fun ActivityController<T>.click(id: Int) = get().findViewById<View>(id).performClick().also { idle() }
}
