/*
 * Drives the model picker. Confirm stays disabled and a hint stays visible until a spinner item is
 * picked. Confirming finishes the screen and stores a model number under MODEL. It stores the
 * label's text before the first '-' under both MODEL_NAME and MAC_SSID, then opens that model's
 * welcome guide. The table test runs every label and compares all four results in one assertion,
 * with the label as the message, so a failure names its entry.
 */
package com.evderel.ct_android.page.select_model

import android.view.View
import android.widget.Button
import android.widget.Spinner
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.eSim.ESimWelcomeGuideActivity
import com.evderel.ct_android.launcher.WelcomeGuideActivity
import com.evderel.ct_android.nanoSim.NanoSimWelcomeGuideActivity
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SelectModelActivityTest : OduTest() {

    private fun pick(screen: SelectModelActivity, label: String) {
        val spinner = screen.findViewById<Spinner>(R.id.spinner_type)
        // first throws NoSuchElementException when no item equals the label, so a renamed spinner
        // entry fails here rather than at the confirm check.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
        idle(100)
        assertTrue(label, screen.findViewById<Button>(R.id.btn_confirm).isEnabled)
    }

    @Test
    fun confirmStaysOffUntilAPickThenSavesTheModelAndOpensItsGuide() {
        val screen = open(SelectModelActivity::class.java)
        val confirm = screen.findViewById<Button>(R.id.btn_confirm)
        assertFalse(confirm.isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.hint_select).visibility)

        pick(screen, "NUQ3000M-eSIM")
        assertTrue(confirm.isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.hint_select).visibility)
        confirm.performClick()

        assertTrue(screen.isFinishing)
        // The NUQ3000M eSIM label stores 3, the same number every eSIM entry in the table stores.
        // Nano SIM entries store 2 and RTL6300 stores 1.
        assertEquals(3, PrefUtils.get<Int>("MODEL", 0))
        assertTrue(openNext(screen) is ESimWelcomeGuideActivity)
    }

    @Test
    fun eachLabelSavesItsModelNameAndScanNameAndOpensItsGuide() {
        val table = listOf(
            Triple("RTL6300", 1, WelcomeGuideActivity::class.java),
            Triple("NUQ3000M-eSIM", 3, ESimWelcomeGuideActivity::class.java),
            Triple("NUQ3000M-nano SIM", 2, NanoSimWelcomeGuideActivity::class.java),
            Triple("NUQ2000M-eSIM", 3, ESimWelcomeGuideActivity::class.java),
            Triple("NUQ2000M-nano SIM", 2, NanoSimWelcomeGuideActivity::class.java),
            Triple("NUQ2002-eSIM", 3, ESimWelcomeGuideActivity::class.java),
            Triple("NUQ2002-nano SIM", 2, NanoSimWelcomeGuideActivity::class.java),
            Triple("NUQ3003M2-eSIM", 3, ESimWelcomeGuideActivity::class.java),
            Triple("NUQ3003M2-nano SIM", 2, NanoSimWelcomeGuideActivity::class.java),
            Triple("NUQ3002M2-eSIM", 3, ESimWelcomeGuideActivity::class.java),
            Triple("NUQ3002M2-nano SIM", 2, NanoSimWelcomeGuideActivity::class.java)
        )
        for ((label, model, guide) in table) {
            // MODEL is reset to 0 each round, so a value left by the previous label cannot make
            // this round pass.
            PrefUtils.put("MODEL", 0)
            val screen = open(SelectModelActivity::class.java)
            pick(screen, label)
            screen.findViewById<Button>(R.id.btn_confirm).performClick()
            // For example "NUQ3000M-nano SIM" gives "NUQ3000M", and "RTL6300", which has no dash,
            // stays whole.
            val name = label.substringBefore("-")
            // A single list comparison checks model, both names and the next screen together, so
            // one mismatch shows all four expected and actual values.
            assertEquals(label, listOf(model, name, name, guide.name),
                listOf(PrefUtils.get("MODEL", 0), PrefUtils.get("MODEL_NAME", ""), PrefUtils.get("MAC_SSID", ""), nextScreen(screen)))
        }
    }
}
