/*
 * Covers the screen shown when the ODU cannot be reached: how a dropped link or a request made
 * while unlinked leads to it, reconnecting from it, and adding a new ODU, which logs out and
 * restarts the app at the model choice. confirm() checks the latest alert's title before accepting
 * it, so the two prompts must appear in the order given.
 */
package com.evderel.ct_android.page.mount_odu

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.launcher.SplashActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.select_model.SelectModelActivity
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class OduDisconnectActivityTest : OduTest() {

    private fun confirm(title: String) = ShadowAlertDialog.getLatestAlertDialog().let {
        assertEquals(title, shadowOf(it).title.toString())
        it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    @Test
    fun aLostLinkOpensThisScreenAndReconnectFindsTheOduAgain() {
        saveOdu(2, "NUQ3000M", "NUQ3000M")
        val login = open(LoginActivity::class.java, Intent().putExtra("LastMac", OduStandIn.get().mac()))
        idle()
        // dropLink cuts the link that the LastMac extra set up on start, and the login screen
        // reacts by starting this screen.
        OduStandIn.get().dropLink()
        idle(500)
        assertFalse(OduStandIn.get().isLinked)
        val disconnected = openNext(login)
        assertEquals(OduDisconnectActivity::class.java, disconnected.javaClass)

        disconnected.findViewById<Button>(R.id.connect_odu).performClick()
        idle()
        assertTrue(OduStandIn.get().isLinked)
        assertTrue(disconnected.isFinishing)
    }

    @Test
    fun aRequestWhileNotLinkedOpensThisScreen() {
        saveOdu(2, "NUQ3000M", "NUQ3000M")
        PrefUtils.put("PASSWORD", "Admin1234")
        // Opened without LastMac, the screen never links, so the login tap is a request made while
        // not linked.
        val login = open(LoginActivity::class.java)
        login.findViewById<Button>(R.id.btn_login).performClick()
        idle()
        assertEquals(OduDisconnectActivity::class.java.name, nextScreen(login))
        assertFalse(loadingShown())
    }

    @Test
    fun addingANewOduLogsOutAndStartsAgainAtTheModelChoice() {
        saveOdu(2, "NUQ3000M", "NUQ3000M")
        PrefUtils.put("AUTHID", "abc")
        PrefUtils.put("IS_INSTALL", arrayListOf(OduStandIn.get().mac()))
        val disconnected = open(OduDisconnectActivity::class.java)
        disconnected.findViewById<View>(R.id.add_odu).performClick()
        confirm("Add a new ODU?")
        confirm("Log out and unpair the ODU?")
        // The confirmed logout clears AUTHID and resets MODEL to 0.
        assertEquals("", PrefUtils["AUTHID", "-"])
        val model: Int = PrefUtils["MODEL", -1]
        assertEquals(0, model)
        assertTrue(disconnected.isFinishing)

        val splash = openNext(disconnected)
        assertEquals(SplashActivity::class.java, splash.javaClass)
        // After the splash wait, with no model chosen, the app starts at SelectModelActivity.
        idle(1000)
        assertEquals(SelectModelActivity::class.java.name, nextScreen(splash))
    }
}
