/*
 * Passes the IPv4 and IPv6 internet-info requests straight to the given rtl0307MobileAPI, whose
 * results arrive on the caller's RequestCallback; creating the model turns the API's debug mode
 * on.
 */
package com.evderel.ct_android.page.internet_information

import crop.computer.askey.androidlib.http.remoteservice.BaseRemoteService
import crop.computer.askey.androidlib.http.request.RequestCallback

import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI

class InternetInfoModel(private val api: rtl0307MobileAPI) : IInternetInfoModel {

    private var baseRemoteService: BaseRemoteService? = null

    init {
        api.enableApiDebugMode(true)
    }

    companion object {
        private const val TAG = "LoginModel"
    }

    override fun getinfo_v4(callback: RequestCallback) {
        api.getV4InternetInfo(callback)
    }

    override fun getinfo_v6(callback: RequestCallback) {
        api.getV6InternetInfo(callback)
    }
}
