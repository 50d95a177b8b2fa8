/*
 * Wraps an rtl0307MobileAPI instance with debug mode enabled and turns its JSON replies into
 * IApnSettingModel callback calls. putApn forwards the APN values and passes on the parsed Result.
 * getSimInfoData fetches status info and reports whether the link is in service. In both, a
 * transport failure goes to onFail with the error type and message, and a JsonSyntaxException goes
 * to jsonParsFail. A reply missing the needed field produces no callback at all.
 */
package com.evderel.ct_android.page.apnSetting

import android.content.Context
import android.util.Log
import com.evderel.ct_android.page.dashboard.bean.GetLteStatusInfoModel
import com.evderel.ct_android.page.apnSetting.IApnSettingModel.*
import com.evderel.ct_android.page.simInfo.PutAutoApnResult
import com.google.gson.JsonSyntaxException
import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil
import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI
import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPIImp

class ApnSettingModel(context: Context) : IApnSettingModel {
    /**
     * The API is obtained with the application context rather than the context passed in.
     */
    private var api: rtl0307MobileAPI = rtl0307MobileAPIImp.getInstance(context.applicationContext)
    private var context: Context? = null
    init {
        this.context = context
        api.enableApiDebugMode(true)
    }
    override fun putApn(
        isAuto: String?,
        name: String?,
        user: String?,
        password: String?,
        type: String?,
        pdn: String?,
        putApnCallback: PutApnCallback
    ) {
        // The parameters are handed to the API unchanged, nulls included.
        api.putApn(isAuto, name, user, password, type, pdn, object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                // Only JsonSyntaxException is caught; any other exception from parsing or from the
                // callback escapes onSuccess.
                try {
                    var putAutoApnResult = JSONParserUtil.fromJson(content,PutAutoApnResult::class.java)
                    Log.i("ApnSettingModel_TAG", "M - putAutoApnResult:"+putAutoApnResult)
                    // With a null Result the caller gets no callback of any kind, neither success
                    // nor failure.
                    if(putAutoApnResult.Result!=null)
                    {
                        var putApnSwitch = putAutoApnResult.Result
                        putApnCallback.putApnSwitch(putApnSwitch)
                        Log.i("ApnSettingModel_TAG", "M - putAutoApn _ result:"+putApnSwitch)
                    }
                } catch (e: JsonSyntaxException) {
                    putApnCallback.jsonParsFail()
                }
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i("SimInfo-TAG", "M - putApnSwitch: _ onfail: $response" + "errorMsg:"+errorMessage)
                putApnCallback.onFail(errorType,errorMessage)
            }
        })
    }

    /**
     * Public entry point that simply delegates to the private status query.
     */
    override fun getSimInfoData(getSimInfoCallback: GetSimInfoCallback) {
        getSimStatusData(getSimInfoCallback)
    }

    private fun getSimStatusData(getSimInfoCallback: GetSimInfoCallback) {
        api.getStatusInfo(object: RequestCallback{
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    var getStatusInfoResult = JSONParserUtil.fromJson(content,GetLteStatusInfoModel::class.java)
                    Log.i("SimStatus-TAG", "M - getLteStatusInfoResult:"+getStatusInfoResult)
                    // A missing result or tech_status ends the call silently, so the caller must
                    // not wait on an answer.
                    if(getStatusInfoResult.result!=null)
                    {
                        var testResult = getStatusInfoResult.result
                        Log.i("SimStatus-TAG", "M - status info:"+testResult)
                        if(testResult.tech_status!=null)
                        {
                            var isInService = testResult.tech_status
                            // Only the exact text "No Service" reports out of service; any other
                            // non-null tech_status reports in service.
                            if(isInService == "No Service")
                            {
                                getSimInfoCallback.checkIsInService(false)
                            }
                            else
                            {
                                getSimInfoCallback.checkIsInService(true)
                            }
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    getSimInfoCallback.jsonParsFail()
                }
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                getSimInfoCallback.onFail(errorType,errorMessage)
            }

        })
    }
}
