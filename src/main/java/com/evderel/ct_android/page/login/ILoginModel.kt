/*
 * Lists what the login presenter needs from its data layer: two requests that answer through a
 * RequestCallback, and three setters that store the auth ID and switch encryption for login or API
 * calls with a key. The nested ILoginResult mirrors the success and failure callback signatures.
 */
package com.evderel.ct_android.page.login

import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response

interface ILoginModel {

    interface ILoginResult {
        fun onLoginSuccess(key: String, response: Response, content: String)
        fun onLoginFailed(key: String, response: Response, errorType: Int, errorMessage: String)
    }

    fun login(username: String?, password: String?, requestCallback: RequestCallback?)

    fun getMyLanguage(requestCallback: RequestCallback?)

    fun cacheAuthID(authID: String?)

    fun enableEncryptionApi(enabled: Boolean, key: String?)

    fun enableEncryptionLogin(enabled: Boolean, key: String?)

}
