/*
 * Walks the mount-method picker and the guides it opens. choose opens a fresh picker, picks a
 * method by its spinner label, confirms, checks that the picker finished and returns the screen
 * that follows. The first test steps through the wall-mount guide: page dots and the toolbar
 * follow the pager, and skip jumps to the last page, where reselect and ready-to-use appear.
 * Ready-to-use records the ODU's MAC under IS_INSTALL and leads to the dashboard. The other tests
 * check each method's page count and its reselect path. They also check that each of four guides
 * appends the MAC and finishes both itself and the picker opened before it.
 */
package com.evderel.ct_android.page.select_model

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.viewpager.widget.ViewPager
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.mount_odu.InstallGuideActivity
import com.evderel.ct_android.page.mount_odu.eSimInstallGuideActivity
import com.evderel.ct_android.page.select_install.PoleMountGuideActivity
import com.evderel.ct_android.page.select_install.WallMountGuideActivity
import com.evderel.ct_android.page.select_install.WindowMountGuideActivity
import com.evderel.odustandin.OduStandIn
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SelectMountMethodActivityTest : OduTest() {

    // Each method is the first pick on a fresh screen.
    private fun choose(label: String): Activity {
        val screen = open(SelectMountMethodActivity::class.java)
        val spinner = screen.findViewById<Spinner>(R.id.spinner_type)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
        idle(100)
        assertTrue(label, screen.findViewById<Button>(R.id.btn_confirm).isEnabled)
        screen.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(screen.isFinishing)
        return openNext(screen)
    }

    private fun Activity.page() = findViewById<ViewPager>(R.id.vp_guide).currentItem
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun wallMountGuideLeadsThroughItsPagesToReadyToUseAndTheDashboard() {
        saveOdu(2, "NUQ3000M", "NUQ3000M")
        // A fresh picker with nothing chosen starts with confirm disabled.
        assertFalse(open(SelectMountMethodActivity::class.java).findViewById<Button>(R.id.btn_confirm).isEnabled)
        val guide = choose("Wall mount")
        assertTrue(guide is WallMountGuideActivity)
        val dots = guide.findViewById<ViewGroup>(R.id.ll)
        assertTrue(guide.shown(R.id.toolbar) && guide.shown(R.id.skip) && !guide.shown(R.id.ready_to_use))

        guide.findViewById<ViewPager>(R.id.vp_guide).currentItem = 1
        // Page dots are the children of ll, and only the current page's dot is enabled. Moving to
        // page 1 turns dot 1 on and dot 0 off, and the toolbar hides once past page 0.
        assertTrue(!guide.shown(R.id.toolbar) && dots.getChildAt(1).isEnabled && !dots.getChildAt(0).isEnabled)

        guide.findViewById<View>(R.id.skip).performClick()
        // The wall-mount guide has eight pages, so skip lands on index 7.
        assertEquals(7, guide.page())
        assertTrue(dots.getChildAt(7).isEnabled)
        assertTrue(!guide.shown(R.id.skip) && guide.shown(R.id.reselect) && guide.shown(R.id.ready_to_use))

        guide.findViewById<View>(R.id.ready_to_use).performClick()
        assertEquals(listOf(OduStandIn.get().mac()), PrefUtils.get("IS_INSTALL", ArrayList<String>()))
        assertTrue(guide.isFinishing)
        assertEquals(DashboardActivity::class.java.name, nextScreen(guide))
    }

    @Test
    fun eachMethodOpensItsGuideWhoseLastPageCanReselect() {
        for ((label, guideClass, last) in listOf(
            Triple("Wall mount", WallMountGuideActivity::class.java, 7),
            Triple("Window mount", WindowMountGuideActivity::class.java, 7),
            Triple("Pole mount", PoleMountGuideActivity::class.java, 6)
        )) {
            val guide = choose(label)
            assertEquals(label, guideClass, guide.javaClass)
            val pages = guide.findViewById<ViewPager>(R.id.vp_guide).adapter!!.count
            // last is the final page index: 7 for wall and window mount and 6 for pole mount, so
            // the adapters count 8, 8 and 7 pages.
            assertEquals(label, last, pages - 1)
            guide.findViewById<View>(R.id.skip).performClick()
            assertEquals(label, pages - 1, guide.page())
            assertTrue(label, guide.shown(R.id.reselect) && guide.shown(R.id.ready_to_use))
            guide.findViewById<View>(R.id.reselect).performClick()
            assertTrue(label, guide.isFinishing)
            // Reselect finishes the guide and starts the picker again, compared by class name.
            assertEquals(label, SelectMountMethodActivity::class.java.name, nextScreen(guide))
        }
    }

    @Test
    fun everyGuideEndsByRecordingTheOduAsInstalledAndOpeningTheDashboardAlone() {
        saveOdu(3, "NUQ3000M", "NUQ3000M")
        val mac = OduStandIn.get().mac()
        val guides = listOf(WindowMountGuideActivity::class.java, PoleMountGuideActivity::class.java,
            InstallGuideActivity::class.java, eSimInstallGuideActivity::class.java)
        guides.forEachIndexed { i, cls ->
            val before = open(SelectMountMethodActivity::class.java)
            val guide = open(cls)
            guide.findViewById<View>(R.id.skip).performClick()
            // The two install guides end on go_app, and the mount guides end on ready_to_use.
            val done = guide.findViewById<View>(if (guide is InstallGuideActivity || guide is eSimInstallGuideActivity) R.id.go_app else R.id.ready_to_use)
            assertTrue(cls.simpleName, done.visibility == View.VISIBLE)
            done.performClick()
            // IS_INSTALL is not cleared between rounds, so each guide adds one more copy of the
            // same MAC. After the third guide (i = 2) the list holds it three times.
            assertEquals(cls.simpleName, List(i + 1) { mac }, PrefUtils.get("IS_INSTALL", ArrayList<String>()))
            assertTrue(cls.simpleName, before.isFinishing && guide.isFinishing)
            assertEquals(cls.simpleName, DashboardActivity::class.java.name, nextScreen(guide))
        }
    }
}
