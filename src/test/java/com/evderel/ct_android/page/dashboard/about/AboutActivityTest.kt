/*
 * Drives the dashboard's side drawer and the About screen as one activity flow: it opens the
 * drawer from the toolbar's navigation button, checks the version label against the installed
 * package, then opens each legal page. The dashboard comes from the shared dashboard() helper, and
 * each later screen is reached only through the activity the previous click started, so the steps
 * must run in this order.
 */
package com.evderel.ct_android.page.dashboard.about

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.dashboard.dashboard
import com.evderel.ct_android.page.dashboard.openFromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class AboutActivityTest : OduTest() {

    @Test
    fun drawerShowsTheVersionAndAboutOpensTheTermsAndPrivacyPages() {
        val dashboard = dashboard()
        val d = dashboard.get()
        // the burger icon opens the drawer
        ReflectionHelpers.getField<View>(d.findViewById<Toolbar>(R.id.tool_bar), "mNavButtonView").performClick()
        // the drawer slides in as it is drawn
        val frame = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        // Twenty rounds of 50 give the drawer animation about 1000 ms, each followed by a draw
        // into a 100 by 100 bitmap that serves only as a drawing target.
        repeat(20) {
            idle(50)
            d.window.decorView.draw(frame)
        }
        assertTrue(d.findViewById<DrawerLayout>(R.id.drawerLayout_dashboard).isDrawerOpen(Gravity.LEFT))
        assertEquals("Version " + d.packageManager.getPackageInfo(d.packageName, 0).versionName,
            d.findViewById<TextView>(R.id.version).text.toString())

        d.findViewById<View>(R.id.txt_about).performClick()
        val about = openFromDashboard(dashboard).get() as AboutActivity
        // Each pair is a row on the About screen and the string resource expected as the title of
        // the page that row opens.
        for ((row, title) in listOf(R.id.layout_terms to R.string.terms_and_conditions, R.id.layout_privacy to R.string.privacy_policy)) {
            about.findViewById<View>(row).performClick()
            val page = openNext(about) as WebActivity
            assertEquals(about.getString(title), page.findViewById<Toolbar>(R.id.toolbar).title)
            // The WebView is found as the first child of web_layout, not by an id of its own.
            val web = page.findViewById<FrameLayout>(R.id.web_layout).getChildAt(0) as WebView
            val url = shadowOf(web).lastLoadedUrl
            // a page among the app's assets
            assertTrue(url, url.startsWith("file:///android_asset/"))
            // Opening the URL's path without the asset prefix proves the file is packaged; read()
            // gives -1 only at the end of the stream, so the file must hold at least one byte.
            page.assets.open(url.removePrefix("file:///android_asset/")).use { assertTrue(it.read() >= 0) }
        }
    }
}
