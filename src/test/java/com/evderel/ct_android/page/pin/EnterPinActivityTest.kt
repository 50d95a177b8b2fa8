package com.evderel.ct_android.page.pin

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.mount_odu.FindPlaceActivity
import com.evderel.odustandin.OduDevice
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class EnterPinActivityTest : OduTest() {

    /** Logs in to an ODU whose SIM asks for its PIN (or PUK): the login opens this screen. */
    private fun pinScreen(settings: Map<String, String> = emptyMap(), isPin: Boolean = true): EnterPinActivity {
        OduStandIn.reset(mapOf("odu.sim.pin.lock" to "true") + settings)
        saveOdu(2, "NUQ3000M", "NUQ3000M")
        PrefUtils.put("PASSWORD", "Admin1234")
        val login = open(LoginActivity::class.java, Intent().putExtra("LastMac", OduStandIn.get().mac()))
        idle()
        login.findViewById<Button>(R.id.btn_login).performClick()
        idle()
        assertEquals(isPin, shadowOf(login).peekNextStartedActivity().getBooleanExtra("isPin", !isPin))
        val pin = openNext(login) as EnterPinActivity
        idle()
        return pin
    }

    /**
     * `type` only sets the text, which is enough for the confirm button to update. `enter` also
     * clicks confirm and waits.
     */
    private fun EnterPinActivity.type(code: String) = findViewById<EditText>(R.id.edit_sim).setText(code)

    private fun EnterPinActivity.enter(code: String) {
        type(code)
        findViewById<Button>(R.id.btn_confirm).performClick()
        idle()
    }

    private fun EnterPinActivity.title() = findViewById<TextView>(R.id.tv_title).text.toString()
    private fun EnterPinActivity.remaining() = findViewById<TextView>(R.id.count_remain).text.toString()
    private val device get() = OduStandIn.get().device()

    /** Checks the title of the dialog shown last and presses its positive button. */
    private fun answer(title: String) = ShadowAlertDialog.getLatestAlertDialog().let {
        assertEquals(title, shadowOf(it).title.toString())
        it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    @Test
    fun theRightPinUnlocksTheSimAndOpensTheFindPlaceGuide() {
        val pin = pinScreen()
        assertEquals("Unlock SIM card", pin.title())
        assertEquals("3 attempts remaining.", pin.remaining())

        pin.enter("1234")
        // A successful unlock stores "2" as the SIM status before the find-place guide opens.
        assertEquals("2", PrefUtils["SIM_STATUS", ""])
        assertEquals(FindPlaceActivity::class.java.name, nextScreen(pin))
    }

    @Test
    fun fewerThanFourOrMoreThanEightCharactersKeepConfirmOff() {
        val pin = pinScreen()
        val confirm = pin.findViewById<Button>(R.id.btn_confirm)
        // Confirm is enabled only for 4 to 8 characters: 3 and 9 characters keep it off, and 4
        // turns it on.
        pin.type("123")
        assertFalse(confirm.isEnabled)
        pin.type("1234")
        assertTrue(confirm.isEnabled)
        pin.type("123456789")
        assertFalse(confirm.isEnabled)
    }

    @Test
    fun aWrongPinShowsTheDialogAndSpendsATry() {
        val pin = pinScreen()
        pin.enter("0000")
        answer("Wrong PIN code")
        assertEquals("2 attempts remaining.", pin.remaining())
        assertEquals(2, device.pinTries)
        // A wrong PIN also clears the input and starts no screen.
        assertEquals("", pin.findViewById<EditText>(R.id.edit_sim).text.toString())
        assertNull(nextScreen(pin))
    }

    @Test
    fun atZeroTriesThePukAndANewPinConfirmedTwiceUnblockTheSim() {
        // With one try left, a single wrong PIN brings the count to zero. The locked dialog then
        // switches the screen to PUK entry with 10 tries.
        val pin = pinScreen(mapOf("odu.sim.pin.tries" to "1"))
        assertEquals("1 attempts remaining.", pin.remaining())
        pin.enter("0000")
        answer("SIM is locked")
        assertEquals("Enter PUK", pin.title())
        assertEquals("10 attempts remaining.", pin.remaining())

        pin.enter("12345678")
        assertEquals("Create new PIN", pin.title())
        pin.enter("4321")
        assertEquals("Confirm new PIN", pin.title())
        // "4322" does not match "4321". The screen drops back to "Create new PIN", and the device
        // PIN stays "1234".
        pin.enter("4322")
        answer("PINs did not match")
        assertEquals("Create new PIN", pin.title())
        assertEquals("1234", device.pin)

        pin.enter("4321")
        pin.enter("4321")
        assertEquals("4321", device.pin)
        assertEquals(FindPlaceActivity::class.java.name, nextScreen(pin))
    }

    @Test
    fun aSimThatNeedsItsPukOpensOnPukEntry() {
        // Zero PIN tries makes login pass "isPin" false, so the screen opens straight on PUK
        // entry.
        val pin = pinScreen(mapOf("odu.sim.pin.tries" to "0"), isPin = false)
        assertEquals("Enter PUK", pin.title())
        assertEquals("10 attempts remaining.", pin.remaining())
    }

    @Test
    fun rememberPinShowsAndSetsTheOdusSetting() {
        val pin = pinScreen()
        val row = pin.findViewById<View>(R.id.remember_pin)
        val box = pin.findViewById<ImageView>(R.id.check_img)
        assertEquals(View.VISIBLE, row.visibility)
        // The setting starts off both in prefs and on the checkbox icon.
        assertEquals(false, PrefUtils["IS_REMEMBER_PIN", true])
        assertEquals(R.mipmap.ic_checkbox_off, shadowOf(box.drawable).createdFromResId)

        // Turning it on needs no confirmation and updates the ODU, prefs and icon together.
        // Turning it off first asks "Please confirm your action".
        row.performClick()
        idle()
        assertEquals("1", device.rememberPin)
        assertEquals(true, PrefUtils["IS_REMEMBER_PIN", false])
        assertEquals(R.mipmap.ic_checkbox, shadowOf(box.drawable).createdFromResId)

        row.performClick()
        answer("Please confirm your action")
        idle()
        assertEquals("0", device.rememberPin)
        assertEquals(false, PrefUtils["IS_REMEMBER_PIN", true])
    }

    @Test
    fun pollingAfterAnUnlockEndsWhenStatus8TurnsIntoAnotherStatus() {
        val pin = pinScreen()
        // The stand-in takes odu.sim.error at its start only: the test changes the status it reports.
        val simError = OduDevice::class.java.getDeclaredField("simError").apply { isAccessible = true }
        // Status "8" is in place when the PIN is confirmed, and "0" comes only after 3 s of
        // polling. Within the next 5 s the loading indicator must be gone.
        simError.set(device, "8")
        pin.enter("1234")
        idle(3000)
        simError.set(device, "0")
        idle(5000)
        assertFalse(loadingShown())
    }
}
