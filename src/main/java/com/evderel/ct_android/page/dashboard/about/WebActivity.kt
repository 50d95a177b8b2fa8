/*
 * Shows one page in an Html5WebView that it creates at runtime and adds to the web_layout frame.
 * initView must run before initToolbar because it sets the title the toolbar displays. That title
 * is chosen from whichever of the urlTerms or urlPrivacy extras is present. The back key walks
 * back through page history and finishes the screen when none is left. onDestroy tears the view
 * down.
 */
package com.evderel.ct_android.page.dashboard.about

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.utils.Html5WebView
import com.nx.kv.baselibrary.log.L

class WebActivity : BaseActivity() {

    private var mWebView: Html5WebView? = null
    private var mUrl: String? = null
    /**
     * Time of the previous back press. Starting at 0 means the first press never counts as a quick
     * repeat.
     */
    private var mOldTime: Long = 0

    private var title: String? = null

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        toolbar.setNavigationOnClickListener { finish() }
    }


    override fun dataObserver() {
    }

    private fun initView() {
        if (intent.getStringExtra("urlTerms") != null) {
            mUrl = intent.getStringExtra("urlTerms")
            title = getString(R.string.terms_and_conditions)
        }
        // Checked after urlTerms, so urlPrivacy wins if both extras are present. With neither,
        // nothing is loaded and the title stays null.
        if (intent.getStringExtra("urlPrivacy") != null) {
            mUrl = intent.getStringExtra("urlPrivacy")
            title = getString(R.string.privacy_policy)
        }
        mWebView = Html5WebView(this)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mWebView?.layoutParams = params
        findViewById<FrameLayout>(R.id.web_layout)?.addView(mWebView)
        mUrl?.let {
            mWebView?.loadUrl(it)
        }
    }

    override fun onDestroy() {
        if (mWebView != null) {
            // Blanks the page and clears history before detaching and destroying the view. The
            // reference is then dropped so the view is not touched again.
            mWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            mWebView?.clearHistory()
            (mWebView?.parent as ViewGroup).removeView(mWebView)
            mWebView?.destroy()
            mWebView = null
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 1500 ms reloads the start URL with history cleared
            // instead of navigating. For example, presses at 0 and 1200 ms reload, while presses
            // at 0 and 2000 ms go back or finish.
            if (System.currentTimeMillis() - mOldTime < 1500) {
                mWebView?.clearHistory()
                mUrl?.let {
                    mWebView?.loadUrl(it)
                }
            } else {
                if (mWebView != null && mWebView!!.canGoBack()) {
                    mWebView?.goBack()
                } else {
                    finish()
                }
            }
            // Updated on every back press, so each press is measured against the one just before
            // it.
            mOldTime = System.currentTimeMillis()
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int = R.layout.activity_about_web_view

    /**
     * Chrome client that logs each loading progress value after the base class handles it.
     */
    inner class Html5WebChromeClient : Html5WebView.BaseWebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            //显示网页加载进度
            L.i("newProgress${newProgress}")
        }
    }
}
