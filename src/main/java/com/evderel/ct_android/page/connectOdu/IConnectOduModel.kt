/*
 * Declares the model calls the ODU connection presenter makes: switching encryption login with a
 * key, and requesting the device language through a RequestCallback.
 */
package com.evderel.ct_android.page.connectOdu

import crop.computer.askey.androidlib.http.request.RequestCallback

interface IConnectOduModel {

    interface GetCheckCpeCallback {
        fun isConnected(isConnected: Boolean)

        fun onFail(errorType: String, errorMsg: String)
    }

    fun enableEncryptionLogin(enabled: Boolean,key: String)
    fun getMyLanguage(requestCallback:RequestCallback)
}
