/*
 * Passes device-info and internet-check requests straight to the rtl0307MobileAPI with the
 * caller's callback. Creating the model turns on the API's debug mode.
 */
package com.evderel.ct_android.page.device_information

import crop.computer.askey.androidlib.http.request.RequestCallback

import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI

class DeviceInfoModel(private val api: rtl0307MobileAPI) : IDeviceInfoModel {

    override fun getDeviceInfo(requestCallback: RequestCallback) {
        api.getDeviceInfo(requestCallback)
    }

    override fun checkInternetConnection(requestCallback: RequestCallback) {
        // The internet check is answered by the API's IPv4 internet info call.
        api.getV4InternetInfo(requestCallback)
    }

    init {
        api.enableApiDebugMode(true)
    }

}
