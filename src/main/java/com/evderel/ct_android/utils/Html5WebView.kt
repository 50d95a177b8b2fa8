package com.evderel.ct_android.utils

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView with JavaScript and DOM storage on; links open inside the view.
 */
class Html5WebView(context: Context) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }

    open class BaseWebChromeClient : WebChromeClient()
}
