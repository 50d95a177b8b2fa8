/*
 * Checks that NanoSimWelcomeGuideActivity opens on its own SIM page and that go_app on the last of
 * its five pages starts ConnectOduActivity.
 */
package com.evderel.ct_android.nanoSim

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.qrcode.ConnectOduActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The guide runs as the RTL6300 welcome guide does (its test); here, its own pages. */
class NanoSimWelcomeGuideActivityTest : OduTest() {

    @Test
    fun theSimPagesComeFirstAndTheLastPageOpensTheBluetoothGate() {
        val guide = open(NanoSimWelcomeGuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        // The pager's first child is the first page, and that page's first child is the title
        // TextView, compared with the lc_sim_guide_view1_title string.
        val firstPage = pager.getChildAt(0) as ViewGroup
        assertEquals(guide.getString(R.string.lc_sim_guide_view1_title), (firstPage.getChildAt(0) as TextView).text)
        assertEquals(5, pager.adapter!!.count)

        // Index 4 is the last of the five pages, where go_app is offered.
        pager.currentItem = 4
        idle(500)
        guide.findViewById<View>(R.id.go_app).performClick()
        assertEquals(ConnectOduActivity::class.java.name, nextScreen(guide))
    }
}
