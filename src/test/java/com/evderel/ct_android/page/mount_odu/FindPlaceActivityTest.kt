package com.evderel.ct_android.page.mount_odu

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pages run as MFindPlaceActivity's do (its test); here, where the last one leads. */
class FindPlaceActivityTest : OduTest() {

    @Test
    fun itsLastPageLeadsToTheSignalTest() {
        val guide = open(FindPlaceActivity::class.java)
        guide.findViewById<ViewPager>(R.id.vp_guide).currentItem = 2
        guide.findViewById<View>(R.id.go_app).performClick()
        assertTrue(openNext(guide) is SignalStrengthActivity)
    }
}
