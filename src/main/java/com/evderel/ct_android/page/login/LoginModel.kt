/*
 * Implements the login model by forwarding each call unchanged to the rtl0307MobileAPI it is
 * given. cacheAuthID maps to setAuthID, and the two encryption switches map to the API's separate
 * setters for login and for API calls.
 */
package com.evderel.ct_android.page.login

import crop.computer.askey.androidlib.http.request.RequestCallback

import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI

class LoginModel(private val api: rtl0307MobileAPI): ILoginModel {
    companion object {
        private const val TAG = "LoginModel"
    }

    /**
     * API debug mode is switched on as soon as the model is constructed.
     */
    init {
        api.enableApiDebugMode(true)
    }

    override fun login(username: String?, password: String?, requestCallback: RequestCallback?) {
        api.login(username, password, requestCallback)
    }

    override fun getMyLanguage(requestCallback: RequestCallback?) {
        api.getMyLanguage(requestCallback)
    }

    override fun cacheAuthID(authID: String?) {
        api.setAuthID(authID)
    }

    override fun enableEncryptionApi(enabled: Boolean, key: String?) {
        api.setEncrytionEnabledAPI(enabled, key)
    }

    override fun enableEncryptionLogin(enabled: Boolean, key: String?) {
        api.setEncrytionEnabledLogin(enabled, key)
    }
}
