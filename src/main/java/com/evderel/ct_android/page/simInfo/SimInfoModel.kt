/*
 * Fetches SIM status and APN settings through the rtl0307 mobile API and reports them to a
 * GetSimInfoCallback. getSimInfoData issues the status request and then the APN request without
 * waiting between them. Status responses go to SimStatusCallback. APN responses go to an inline
 * callback that parses the JSON into GetLteApnModel, forwards the PDN type and auto flag, and
 * keeps the other APN values in fields. Parse errors and request failures are reported through the
 * same callback as the results.
 */
package com.evderel.ct_android.page.simInfo

import android.content.Context
import android.util.Log
import com.google.gson.JsonSyntaxException
import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil
import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI
import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPIImp

class SimInfoModel(private val context: Context) : ISimInfoModel {
    private val api: rtl0307MobileAPI
    /**
     * These fields hold the last APN values received. Each is overwritten only when the response
     * carries a non-null value for it, so a missing key keeps the earlier value.
     */
    private var pdn: String? = null
    private var auto: String? = null
    private var name: String? = null
    private var user: String? = null
    private var pwd: String? = null
    private var auth: String? = null

    init {
        // The application context is passed to getInstance, not the context this model was built
        // with.
        api = rtl0307MobileAPIImp.getInstance(context.applicationContext)
        api.enableApiDebugMode(true)

    }



    override fun getSimInfoData(getSimInfoCallback: ISimInfoModel.GetSimInfoCallback) {

        // Both requests report to the same callback, and neither one depends on the other's
        // result.
        getSimStatusData(getSimInfoCallback)
        getApnData(getSimInfoCallback)
    }


    private fun getSimStatusData(getSimInfoCallback: ISimInfoModel.GetSimInfoCallback) {
        api.getStatusInfo(SimStatusCallback(getSimInfoCallback))

    }

    private fun getApnData(getSimInfoCallback: ISimInfoModel.GetSimInfoCallback) {

        api.getApn(object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    // fromJson can yield null here. A null model or a null result takes the empty
                    // else branch, so no callback method is called.
                    val getLteApnResult: GetLteApnModel? =
                            JSONParserUtil.fromJson(content, GetLteApnModel::class.java)

                    Log.i("SimStatus-TAG", "M - getLteApnResult:$getLteApnResult")

                    when {
                        getLteApnResult != null && getLteApnResult.result != null -> {
                            Log.i("SimStatus-TAG", "M - getLteApnResult:" + getLteApnResult.result)
                            // Only pdn and auto are forwarded to the callback. For example, a pdn
                            // of "4" leads the presenter to show "IPv4 Only".
                            if (getLteApnResult.result?.pdn != null) {
                                pdn = getLteApnResult.result?.pdn
                                getSimInfoCallback.updatePdnType(pdn)
                                Log.i("SimStatus-TAG", "M - set pdnType:$pdn")
                            }
                            if (getLteApnResult.result?.auto != null) {
                                auto = getLteApnResult.result?.auto
                                getSimInfoCallback.updateSwitchApn(auto)
                                Log.i("SimStatus-TAG", "M - set auto:$auto")
                            }

                            // name, user, pwd and auth are only stored in fields and logged.
                            if (getLteApnResult.result?.name != null) {
                                name = getLteApnResult.result?.name
                                Log.i("SimStatus-TAG", "M - name:$name")
                            }
                            if (getLteApnResult.result?.user != null) {
                                user = getLteApnResult.result?.user
                                Log.i("SimStatus-TAG", "M - user:$user")
                            }
                            if (getLteApnResult.result?.pwd != null) {
                                pwd = getLteApnResult.result?.pwd
                                // The password value itself is kept out of the log.
                                Log.i("SimStatus-TAG", "M - pwd:***")
                            }
                            if (getLteApnResult.result?.auth != null) {
                                auth = getLteApnResult.result?.auth
                                Log.i("SimStatus-TAG", "M - auth:$auth")
                            }
                        }
                        else -> {
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    // A malformed body is reported through jsonParsFail rather than onFail.
                    getSimInfoCallback.jsonParsFail()
                }
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i("SimInfo-TAG", "M - apn: _ onfail: " + response + "errorMsg:"+ errorMessage)
                // The library's error type and message are passed on unchanged, and the presenter
                // decides how to present them.
                getSimInfoCallback.onFail(errorType,errorMessage)
            }
        })

    }


}
