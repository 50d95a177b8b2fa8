/*
 * Checks that the login screen's help link opens NeedHelpActivity and that the toolbar's back
 * arrow finishes it.
 */
package com.evderel.ct_android.page.login.need_help

import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NeedHelpActivityTest : OduTest() {

    @Test
    fun theLoginHelpLinkOpensTheHelpPageWhoseBackArrowCloses() {
        val login = open(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.txt_help).performClick()
        val help = openNext(login)
        assertEquals(NeedHelpActivity::class.java, help.javaClass)

        // The back arrow is found as the toolbar's only ImageButton child; single() fails if there
        // is none or more than one.
        val toolbar = help.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(help.isFinishing)
    }
}
