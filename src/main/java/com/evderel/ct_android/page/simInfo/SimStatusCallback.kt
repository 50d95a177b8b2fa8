/*
 * Handles the status-info response: it parses the body into GetLteStatusInfoModel and reports SIM
 * readiness and service state to GetSimInfoCallback. sim_status "1" or "2" counts as ready and any
 * other value as not ready. tech_status "No Service" reports out of service, and any other
 * non-null value reports in service. A null result or null fields produce no call, syntax errors
 * go to jsonParsFail, and request failures are forwarded to onFail.
 */
package com.evderel.ct_android.page.simInfo

import android.util.Log
import com.evderel.ct_android.page.dashboard.bean.GetLteStatusInfoModel
import com.google.gson.JsonSyntaxException
import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil

class SimStatusCallback(private val getSimInfoCallback: ISimInfoModel.GetSimInfoCallback) : RequestCallback {
    override fun onSuccess(key: String, response: Response, content: String) {

        try {
            val getLteStatusInfoResult: GetLteStatusInfoModel = JSONParserUtil.fromJson(content, GetLteStatusInfoModel::class.java)

            Log.i("SimStatus-TAG", "M - getLteStatusInfoResult:$getLteStatusInfoResult")

            when {
                getLteStatusInfoResult.result != null -> {

                    Log.i("SimStatus-TAG", "M - status info:" + getLteStatusInfoResult.result)


                    if (getLteStatusInfoResult.result?.sim_status != null) {
                        val sim: String = getLteStatusInfoResult.result?.sim_status!!

                        // For example, "2" gives true and "0" gives false.
                        val isReady = sim == "1" || sim == "2"

                        getSimInfoCallback.updateSimStatus(isReady)

                        // The raw value and the flag are printed joined, such as "1true".
                        Log.i("SimStatus-TAG", "M - status info _ isReady:" + sim + isReady)

                    }

                    // A null tech_status skips checkIsInService entirely, so no dialog decision is
                    // made.
                    if(getLteStatusInfoResult.result?.tech_status != null){
                        if(getLteStatusInfoResult.result?.tech_status == "No Service"){
                            getSimInfoCallback.checkIsInService(false)
                        } else {
                            getSimInfoCallback.checkIsInService(true)
                        }
                    }

                }

            }

        } catch (e: JsonSyntaxException) {
            getSimInfoCallback.jsonParsFail()
        }

    }

    /**
     * Each failure parameter is logged, then the error type and message are forwarded unchanged.
     */
    override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
        Log.i("SimInfo-TAG", "M - get status info onFail_key :$key")
        Log.i("SimInfo-TAG", "M - get status info onFail_response :$response")
        Log.i("SimInfo-TAG", "M - get status info onFail_errorType :$errorType")
        Log.i("SimInfo-TAG", "M - get status info onFail_errorMessage :$errorMessage")

        getSimInfoCallback.onFail(errorType,errorMessage)

    }


}
