/*
 * About screen whose two rows each open WebActivity on a bundled HTML page. The terms row sends
 * its URL under the urlTerms extra and the privacy row under urlPrivacy. WebActivity picks both
 * page and title from whichever key is present. The toolbar's navigation button finishes the
 * screen.
 */
package com.evderel.ct_android.page.dashboard.about

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        setOnClickListener()
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    private val urlTerms = "file:///android_asset/general_terms_and_conditions.html"

    private val urlPrivacy = "file:///android_asset/privacy_policy.html"

    private fun setOnClickListener() {

        findViewById<ConstraintLayout>(R.id.layout_terms).setOnClickListener{
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("urlTerms", urlTerms)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.layout_privacy).setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("urlPrivacy", urlPrivacy)
            startActivity(intent)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun dataObserver() {
    }

}
