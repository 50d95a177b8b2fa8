/*
 * Walks the three-page eSIM welcome guide, checking the pager, the dots and the start button. Skip
 * jumps to the last page, moves the enabled dot and shows start. Back steps one page back and
 * hides start again. Start opens ConnectOduActivity and finishes the guide.
 */
package com.evderel.ct_android.eSim

import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.qrcode.ConnectOduActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ESimWelcomeGuideActivityTest : OduTest() {

    @Test
    fun skipJumpsToTheLastPageBackStepsBackAndStartOpensTheBluetoothGate() {
        val guide = open(ESimWelcomeGuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val dots = guide.findViewById<LinearLayout>(R.id.ll)
        val goApp = guide.findViewById<View>(R.id.go_app)
        assertEquals(3, pager.adapter!!.count)
        assertTrue(dots.getChildAt(0).isEnabled)
        assertEquals(View.GONE, goApp.visibility)

        guide.findViewById<View>(R.id.skip).performClick()
        // Lets the page change and the dot update run on the main looper before they are read.
        idle(500)
        assertEquals(2, pager.currentItem)
        assertTrue(dots.getChildAt(2).isEnabled)
        assertFalse(dots.getChildAt(0).isEnabled)
        assertEquals(View.VISIBLE, goApp.visibility)

        // onKeyDown returns true, so the guide handles Back itself instead of closing.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        idle(500)
        assertEquals(1, pager.currentItem)
        assertEquals(View.GONE, goApp.visibility)

        pager.currentItem = 2
        idle(500)
        goApp.performClick()
        assertEquals(ConnectOduActivity::class.java.name, nextScreen(guide))
        assertTrue(guide.isFinishing)
    }
}
