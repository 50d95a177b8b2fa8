/*
 * Checks that Next on the removal screen starts the internet check with isExitProfile false. The
 * default of true makes a missing extra fail.
 */
package com.evderel.ct_android.eSim

import android.widget.Button
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ESimRemoveSuccessActivityTest : OduTest() {

    @Test
    fun nextLeadsBackToTheInternetCheckForANewProfile() {
        val removed = open(ESimRemoveSuccessActivity::class.java)
        removed.findViewById<Button>(R.id.next).performClick()
        val next = shadowOf(removed).nextStartedActivity
        assertEquals(NetworkAvailableActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("isExitProfile", true))
    }
}
