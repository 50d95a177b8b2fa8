/*
 * Two requests the presenter needs; each reports its outcome through the given RequestCallback.
 */
package com.evderel.ct_android.page.device_information

import crop.computer.askey.androidlib.http.request.RequestCallback

interface IDeviceInfoModel {

    fun getDeviceInfo(requestCallback: RequestCallback)

    fun checkInternetConnection(requestCallback: RequestCallback)
}
