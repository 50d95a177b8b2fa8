/*
 * Declares the APN model's two requests, SIM service status and an APN write, each answering
 * through its own callback interface with separate paths for request failure and JSON parse
 * failure.
 */
package com.evderel.ct_android.page.apnSetting

interface IApnSettingModel {

    interface GetSimInfoCallback {
        fun checkIsInService(status: Boolean)

        fun onFail(errorType: Int, errorMsg: String)

        fun jsonParsFail()

    }

    interface PutApnCallback {
        fun putApnSwitch(result: String)

        fun onFail(errorType: Int, errorMsg: String)

        fun jsonParsFail()
    }

    fun getSimInfoData(getSimInfoCallback: GetSimInfoCallback)

    fun putApn(isAuto: String?, name: String?, user: String?, password: String?, type: String?, pdn: String?, putApnCallback: PutApnCallback)
}
