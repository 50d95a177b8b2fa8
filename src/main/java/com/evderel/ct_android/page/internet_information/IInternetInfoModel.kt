/*
 * Contract for IPv6 and IPv4 internet info requests, each answering through a RequestCallback.
 */
package com.evderel.ct_android.page.internet_information

import crop.computer.askey.androidlib.http.request.RequestCallback

interface IInternetInfoModel {

    fun getinfo_v6(requestCallback: RequestCallback)
    fun getinfo_v4(requestCallback: RequestCallback)
}
