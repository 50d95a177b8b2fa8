/*
 * Fetches SIM data and reports the outcome through callback methods instead of return values: PDN
 * type, APN auto switch, SIM and service status, or failures.
 */
package com.evderel.ct_android.page.simInfo

interface ISimInfoModel {
    interface GetSimInfoCallback {
        fun updatePdnType(string:String?)
        fun updateSwitchApn(isAuto:String?)
        fun updateSimStatus(status:Boolean)
        fun checkIsInService(status:Boolean)
        fun onFail(errorType:Int, errorMsg:String)
        fun jsonParsFail()
    }
    fun getSimInfoData(getSimInfoCallback: GetSimInfoCallback)
}
