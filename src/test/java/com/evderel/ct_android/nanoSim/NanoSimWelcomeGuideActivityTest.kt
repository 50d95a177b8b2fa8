package com.evderel.ct_android.nanoSim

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

class NanoSimWelcomeGuideActivityTest : OduTest() {

    @Test
    fun theSimPagesComeFirstBackStepsBackAndTheLastPageOrSkipOpensTheBluetoothGate() {
        val guide = open(NanoSimWelcomeGuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val dots = guide.findViewById<LinearLayout>(R.id.ll)
        val goApp = guide.findViewById<View>(R.id.go_app)
        val skip = guide.findViewById<View>(R.id.skip)
        assertEquals(5, pager.adapter!!.count)
        assertTrue(dots.getChildAt(0).isEnabled)

        pager.currentItem = 4
        idle(500)
        assertTrue(dots.getChildAt(4).isEnabled)
        assertFalse(dots.getChildAt(0).isEnabled)
        assertEquals(View.VISIBLE, goApp.visibility)
        assertEquals(View.GONE, skip.visibility)

        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        idle(500)
        assertEquals(3, pager.currentItem)
        assertEquals(View.GONE, goApp.visibility)

        skip.performClick()
        assertEquals(ConnectOduActivity::class.java.name, nextScreen(guide))
        pager.currentItem = 4
        idle(500)
        goApp.performClick()
        assertEquals(ConnectOduActivity::class.java.name, nextScreen(guide))
    }
}
