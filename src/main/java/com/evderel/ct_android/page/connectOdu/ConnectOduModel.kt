/*
 * Thin adapter that gets the rtl0307MobileAPI singleton from the application context and turns its
 * debug mode on when constructed. It passes encryption login settings and language requests to
 * that API unchanged.
 */
package com.evderel.ct_android.page.connectOdu

import android.content.Context

import crop.computer.askey.androidlib.http.request.RequestCallback

import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI
import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPIImp

class ConnectOduModel(private val context: Context) : IConnectOduModel {

    private val api: rtl0307MobileAPI

    init {
        api = rtl0307MobileAPIImp.getInstance(context.applicationContext)
        api.enableApiDebugMode(true)
    }

    override fun enableEncryptionLogin(enabled: Boolean, key: String) {
        api.setEncrytionEnabledLogin(enabled,key)
    }

    override fun getMyLanguage(requestCallback: RequestCallback) {
        api.getMyLanguage(requestCallback)
    }

}
