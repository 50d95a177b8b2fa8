package com.evderel.ct_android.page.mount_odu

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FindPlaceActivityTest : OduTest() {

    @Test
    fun itsPagesLeadToTheSignalTest() {
        val guide = open(FindPlaceActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val dots = guide.findViewById<ViewGroup>(R.id.ll)
        val goOn = guide.findViewById<View>(R.id.go_app)
        assertEquals(3, pager.adapter!!.count)
        assertTrue(dots.getChildAt(0).isEnabled && goOn.visibility == View.GONE)

        pager.currentItem = 1
        assertTrue(dots.getChildAt(1).isEnabled && !dots.getChildAt(0).isEnabled && goOn.visibility == View.GONE)
        pager.currentItem = 2
        assertEquals(View.VISIBLE, goOn.visibility)

        goOn.performClick()
        assertTrue(openNext(guide) is SignalStrengthActivity)
    }
}
