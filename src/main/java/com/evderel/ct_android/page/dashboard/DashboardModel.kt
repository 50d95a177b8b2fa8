/*
 * Fetches dashboard status from a device API and runs SIM PIN and PUK operations, reporting each
 * result through the callback interface the caller passes in. A dashboard refresh is a chain: the
 * status-info request runs first, and only after its body parses does the throughput request
 * start, which then reuses the SIM status and connection type cached from the first reply. Each
 * SIM operation sends a retry-count query and the command itself without waiting between them. The
 * command's callback object then handles two replies in turn, the command result and a second
 * retry-count reply, telling them apart by the request key. The four nullable string fields are
 * state shared between these asynchronous response handlers.
 */
package com.evderel.ct_android.page.dashboard

import android.content.Context
import android.util.Log

import com.evderel.ct_android.page.dashboard.bean.GetLteStatusInfoModel
import com.evderel.ct_android.page.dashboard.bean.GetLteThroughputModel
import com.evderel.ct_android.page.dashboard.bean.GetPinCodeTimesModel
import com.evderel.ct_android.page.dashboard.bean.GetSimPinLockModel
import com.evderel.ct_android.page.dashboard.bean.GetSimUnlockPinModel
import com.google.gson.JsonSyntaxException

import crop.computer.askey.androidlib.http.remoteservice.BaseRemoteService
import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil

import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPI
import tw.com.evderel.odu5gmobileapi.api.rtl0307.rtl0307MobileAPIImp
import tw.com.evderel.odu5gmobileapi.bean.rtl6300.LogoutResult

/**
 * Obtains the API through getInstance with the application context, so the Context given to the
 * constructor, which may be an Activity, is not passed on to it.
 */
class DashboardModel(private val context: Context) : IDashboardModel {
    private val api: rtl0307MobileAPI =
        rtl0307MobileAPIImp.getInstance(context.applicationContext)

    /**
     * Written by the status-info handler and read later by the throughput handler; stays null
     * until a status reply carries sim_status.
     */
    private var simStatus: String? = null
    /**
     * Set from tech_status; it keeps its last value when a later status reply omits that field.
     */
    private var connectType: String? = null
    /**
     * Updated by the retry-count replies sent from putSimPinLock and unlockSimPin; no method here
     * reads it back.
     */
    private var pinCodeLeft: String? = null
    /**
     * Updated by the retry-count reply sent from putSimUnlockPuk.
     */
    private var pukCodeLeft: String? = null

    init {
        api.enableApiDebugMode(true)
    }

    /**
     * The throughput request is not sent here but from the status handler, so a failed status
     * request ends the refresh with a single onFail.
     */
    override fun getDashboardInfoData(getDashboardInfoCallback: IDashboardModel.GetDashboardInfoCallback?) {
        getLteStatusInfoData(getDashboardInfoCallback)
    }

    override fun logout(logoutCallback: IDashboardModel.LogoutCallback?) {
        val callback = object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    // Both a JSON error and an empty result list, which throws on index 0, are
                    // RuntimeExceptions, so either is reported as ERROR_CONNECTION with the
                    // exception text.
                    val result = JSONParserUtil.fromJson<LogoutResult>(content, LogoutResult::class.java)
                    val logout = result.result[0].logout
                    logoutCallback?.logout(logout)
                } catch (e: RuntimeException) {
                    logoutCallback?.onFail(BaseRemoteService.ERROR_CONNECTION, e.toString())
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String,
            ) {
                Log.i("Dashboard-TAG", "M - get version _ onfail: $response" + "errorMsg:" + errorMessage)
                // Error type and message from the API are passed through unchanged.
                logoutCallback?.onFail(errorType, errorMessage)
            }
        }
        api.logout(callback)
    }

    override fun getPinCodeTimes(getPinCodeTimesCallback: IDashboardModel.GetPinCodeTimesCallback?) {
        val callback = object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    val result =
                        JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    // A missing body or Result ends the call silently, with no callback at all.
                    if (result == null || result.Result == null) {
                        return
                    }

                    // The PIN and PUK counts are reported independently, so the caller may get
                    // one, both, or neither of these calls.
                    if (result.Result.pin != null) {
                        val pin = result.Result.pin
                        getPinCodeTimesCallback?.getPinTimes(pin)
                    }
                    if (result.Result.puk != null) {
                        val puk = result.Result.puk
                        getPinCodeTimesCallback?.getPukTimes(puk)
                    }
                } catch (e: JsonSyntaxException) {
                    // Only malformed JSON reaches jsonParsFail; any other exception is not caught
                    // here.
                    getPinCodeTimesCallback?.jsonParsFail()
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String,
            ) {
                getPinCodeTimesCallback?.onFail(errorType, errorMessage)
            }
        }
        api.getPinCodeTimes(callback)
    }

    override fun putSimPinLock(simStatus: Boolean, pinCode: String?, putSimPinLockCallback: IDashboardModel.PutSimPinLockCallback?) {
        // The API takes the lock state as the string "1" for on or "0" for off.
        val status = if (simStatus) "1" else "0"
        val callback = object : RequestCallback {
            // This handler only stores the PIN count and sends no success notice; the caller's
            // outcome comes from lockCallback.
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    val result = JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    val pin = result.Result.pin
                    pinCodeLeft = pin
                } catch (e: JsonSyntaxException) {
                    putSimPinLockCallback?.jsonParsFail()
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String
            ) {
                putSimPinLockCallback?.onFail(errorType, errorMessage)
            }
        }
        // The count query and the lock command are both sent at once, so their replies may arrive
        // in either order.
        api.getPinCodeTimes(callback)
        // api and the caller's callback must be set before the request is sent, because the
        // handlers dereference both with !!.
        val lockCallback = SimPinLockCallback()
        lockCallback.api = api
        lockCallback.putSimPinLockCallback = putSimPinLockCallback

        api.putSimPinLock(status, pinCode, lockCallback)
    }

    /**
     * Follows the same two-request pattern as putSimPinLock, but sends the unlock command.
     */
    override fun unlockSimPin(pinCode: String?, putUnlockSimPinCallback: IDashboardModel.PutUnlockSimPinCallback?) {
        val callback = object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    val result = JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    val pin = result.Result.pin
                    pinCodeLeft = pin
                } catch (e: JsonSyntaxException) {
                    putUnlockSimPinCallback?.jsonParsFail()
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String
            ) {
                putUnlockSimPinCallback?.onFail(errorType, errorMessage)
            }
        }
        // Fills pinCodeLeft only; the caller learns the result through unlockCallback.
        api.getPinCodeTimes(callback)

        val unlockCallback = UnlockSimPinCallback()
        unlockCallback.api = api
        unlockCallback.putUnlockSimPinCallback = putUnlockSimPinCallback
        api.putSimUnlockPin(pinCode, unlockCallback)
    }

    /**
     * Both codes are forwarded to the API as given, including null.
     */
    override fun putSimUnlockPuk(pinCode: String?, pukCode: String?, putSimUnlockPukCallback: IDashboardModel.PutSimUnlockPukCallback?) {
        val callback = object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    // Here the PUK count is stored instead of the PIN count, because this flow is
                    // judged by PUK attempts.
                    val result = JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    val puk = result.Result.puk
                    pukCodeLeft = puk
                } catch (e: JsonSyntaxException) {
                    putSimUnlockPukCallback?.jsonParsFail()
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String,
            ) {
                putSimUnlockPukCallback?.onFail(errorType, errorMessage)
            }
        }
        api.getPinCodeTimes(callback)

        val unlockCallback = SimUnlockPukCallback()
        unlockCallback.api = api
        unlockCallback.putSimUnlockPukCallback = putSimUnlockPukCallback
        // SimUnlockPukCallback receives both the command reply and the retry-count reply that it
        // requests itself.
        api.putSimUnlockPuk(pinCode, pukCode, unlockCallback)
    }

    /**
     * First step of the dashboard refresh; each field is pushed to the UI only when the reply
     * contains it.
     */
    private fun getLteStatusInfoData(getDashboardInfoCallback: IDashboardModel.GetDashboardInfoCallback?) {
        val callback = object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    Log.i("Dashboard-TAG", "M - get status info_content:$content")
                    val result =
                        JSONParserUtil.fromJson<GetLteStatusInfoModel>(content, GetLteStatusInfoModel::class.java)
                    if (result != null && result.result != null) {
                        if (result.result.tech_status != null) {
                            // tech_status drives both the connection type and the online
                            // indicator.
                            connectType = result.result.tech_status
                            getDashboardInfoCallback?.updateConnectType(connectType)
                            getDashboardInfoCallback?.updateOnlineStatus(connectType)
                        }

                        if (result.result.signal_level != null) {
                            val signalLevel = result.result.signal_level
                            getDashboardInfoCallback?.updateSignalLevel(signalLevel)
                        }

                        if (result.result.sim_status != null) {
                            simStatus = result.result.sim_status
                            // connectType here is the value from this reply if present, else the
                            // cached one. Example: a reply with sim_status but no tech_status
                            // passes the connection type from an earlier refresh, or null on the
                            // first one.
                            getDashboardInfoCallback?.updateSimCardStatus(
                                simStatus,
                                connectType
                            )
                            Log.i("Dashboard-TAG", "M - set simStatus:${simStatus}")
                        }

                        if (result.result.plmn_name != null) {
                            val carrier = result.result.plmn_name
                            getDashboardInfoCallback?.updateOperator(carrier)
                        }
                    }
                    // Runs even when the body or result was null, so only a JSON syntax error
                    // stops the throughput step.
                    getLteThroughputData(getDashboardInfoCallback)
                } catch (e: JsonSyntaxException) {
                    getDashboardInfoCallback?.jsonParsFail()
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String,
            ) {
                Log.i("Dashboard-TAG", "M - getLteStatusInfoResult: _ onfail: $response" + "errorMsg:" + errorMessage)
                getDashboardInfoCallback?.onFail(errorType, errorMessage)
            }
        }
        api.getStatusInfo(callback)
    }

    /**
     * Second step of the dashboard refresh, called only from the status-info success handler.
     */
    private fun getLteThroughputData(getDashboardInfoCallback: IDashboardModel.GetDashboardInfoCallback?) {
        val callback = object : RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                try {
                    Log.i("Dashboard-TAG", "M - getLteThroughputData :$content")
                    val result =
                        JSONParserUtil.fromJson<GetLteThroughputModel>(content, GetLteThroughputModel::class.java)

                    // A missing body ends the refresh with no callback, just as in
                    // getPinCodeTimes.
                    if (result == null || result.result == null) {
                        return
                    }
                    // Throughput is reported only when both directions are present; one value
                    // alone is dropped.
                    if (result.result.down != null && result.result.up != null) {
                        val throughputDown = result.result.down
                        val throughputUp = result.result.up
                        // The SIM status and connection type come from the cached fields, not from
                        // this reply, so they reflect the most recent status response.
                        getDashboardInfoCallback?.updateThroughput(
                            throughputDown,
                            throughputUp,
                            simStatus,
                            connectType
                        )
                        Log.i("Dashboard-TAG", "M - throughput simStatus:$simStatus")
                        Log.i("Dashboard-TAG", "M - throughput connectType:$connectType")
                    }
                } catch (e: JsonSyntaxException) {
                    getDashboardInfoCallback?.jsonParsFail()
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String,
            ) {
                // A failure here comes after the status values have already been pushed, so the UI
                // may have partial data.
                getDashboardInfoCallback?.onFail(errorType, errorMessage)
            }
        }
        api.getThroughput(callback)
    }

    /**
     * One instance serves two requests: the lock command, keyed "PUT-SIM_PIN_LOCK", and the
     * follow-up count query it sends itself, keyed "GET-SIM_PIN_LEFT". Replies with any other key
     * are ignored.
     */
    inner class SimPinLockCallback : RequestCallback {
        var api: rtl0307MobileAPI? = null
        var putSimPinLockCallback: IDashboardModel.PutSimPinLockCallback? = null

        override fun onSuccess(key: String, response: Response, content: String) {
            if (key == "PUT-SIM_PIN_LOCK") {
                try {
                    val result = JSONParserUtil.fromJson<GetSimPinLockModel>(content, GetSimPinLockModel::class.java)
                    if (result.Result == null) {
                        return
                    }
                    // This is an exact, case-sensitive match against the response text. Any other
                    // result string is reported to the caller as a failure with that text.
                    if ("command succuess" == result.Result) {
                        // Passing this object as the callback routes the count reply back into the
                        // "GET-SIM_PIN_LEFT" branch below.
                        api!!.getPinCodeTimes(this)
                    } else {
                        // Error type 0 is used for a command rejected by the device, with the
                        // device's result text as the message.
                        putSimPinLockCallback!!.onFail(0, result.Result)
                    }
                } catch (e: JsonSyntaxException) {
                    putSimPinLockCallback!!.jsonParsFail()
                }
            } else if (key == "GET-SIM_PIN_LEFT") {
                try {
                    val result = JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    val lock = result.Result
                    Log.i("Dashboard-TAG_dialog", "M - SimPinLockCallback_2:$lock")
                    val simPin = lock.pin
                    val simPuk = lock.puk
                    // The PIN count decides the outcome by string equality. "0" means the SIM is
                    // blocked and the PUK count is passed on. "3" is taken as success. Any other
                    // value, for example "2", is reported as a wrong PIN with that count, and so
                    // is null.
                    if (simPin == "0") {
                        putSimPinLockCallback!!.onBlock(simPuk)
                    } else if (simPin == "3") {
                        putSimPinLockCallback!!.onSuccess()
                    } else {
                        putSimPinLockCallback!!.incorrectPinCode(simPin)
                    }
                } catch (e: JsonSyntaxException) {
                    putSimPinLockCallback!!.jsonParsFail()
                }
            }
        }

        override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
            // A failure of either request, command or count query, reaches the caller the same
            // way.
            putSimPinLockCallback!!.onFail(errorType, errorMessage)
        }
    }

    /**
     * Mirrors SimPinLockCallback for the unlock command keyed "PUT-SIM_UNLOCK_PIN", with the same
     * count rules.
     */
    inner class UnlockSimPinCallback : RequestCallback {
        var api: rtl0307MobileAPI? = null
        var putUnlockSimPinCallback: IDashboardModel.PutUnlockSimPinCallback? = null

        override fun onSuccess(key: String, response: Response, content: String) {
            if (key == "PUT-SIM_UNLOCK_PIN") {
                try {
                    val result = JSONParserUtil.fromJson<GetSimUnlockPinModel>(content, GetSimUnlockPinModel::class.java)
                    if (result.Result == null) {
                        return
                    }
                    if ("command succuess" == result.Result) {
                        // Asks for the counts again so the outcome can be judged from the
                        // remaining PIN attempts.
                        api!!.getPinCodeTimes(this)
                    } else {
                        putUnlockSimPinCallback!!.onFail(0, result.Result)
                    }
                } catch (e: JsonSyntaxException) {
                    putUnlockSimPinCallback!!.jsonParsFail()
                }
            } else if (key == "GET-SIM_PIN_LEFT") {
                try {
                    val result = JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    val lock = result.Result
                    val simPin = lock.pin
                    val simPuk = lock.puk
                    // "0" means blocked, "3" means success, and any other value, such as "1", is a
                    // wrong PIN with that many tries left.
                    if (simPin == "0") {
                        putUnlockSimPinCallback!!.onBlock(simPuk)
                    } else if (simPin == "3") {
                        putUnlockSimPinCallback!!.onSuccess()
                    } else {
                        putUnlockSimPinCallback!!.incorrectPinCode(simPin)
                    }
                } catch (e: JsonSyntaxException) {
                    putUnlockSimPinCallback!!.jsonParsFail()
                }
            }
        }

        override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
            putUnlockSimPinCallback!!.onFail(errorType, errorMessage)
        }
    }

    /**
     * Mirrors the PIN callbacks, but judges the outcome from the PUK count instead of the PIN
     * count.
     */
    inner class SimUnlockPukCallback : RequestCallback {
        var api: rtl0307MobileAPI? = null
        var putSimUnlockPukCallback: IDashboardModel.PutSimUnlockPukCallback? = null

        override fun onSuccess(key: String, response: Response, content: String) {
            if (key == "PUT-SIM_UNLOCK_PUK") {
                try {
                    val result = JSONParserUtil.fromJson<GetSimUnlockPinModel>(content, GetSimUnlockPinModel::class.java)
                    if (result.Result == null) {
                        return
                    }
                    if ("command succuess" == result.Result) {
                        api!!.getPinCodeTimes(this)
                    } else {
                        putSimUnlockPukCallback!!.onFail(0, result.Result)
                    }
                } catch (e: JsonSyntaxException) {
                    putSimUnlockPukCallback!!.jsonParsFail()
                }
            } else if (key == "GET-SIM_PIN_LEFT") {
                try {
                    val result = JSONParserUtil.fromJson<GetPinCodeTimesModel>(content, GetPinCodeTimesModel::class.java)
                    val puk = result.Result.puk
                    Log.i("Dashboard-TAG_times", "M - getPukCodeTimess :$puk")
                    // "0" PUK attempts left means blocked, and onBlock gets no count. "10" is
                    // taken as success. Any other value, for example "7", is reported as a wrong
                    // PUK with that count.
                    if (puk == "0") {
                        putSimUnlockPukCallback!!.onBlock()
                    } else if (puk == "10") {
                        putSimUnlockPukCallback!!.onSuccess()
                    } else {
                        putSimUnlockPukCallback!!.incorrectPuk(puk)
                    }
                } catch (e: JsonSyntaxException) {
                    putSimUnlockPukCallback!!.jsonParsFail()
                }
            }
        }

        override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
            // Covers both the PUK command and the follow-up count query.
            putSimUnlockPukCallback!!.onFail(errorType, errorMessage)
        }
    }

    companion object {
        /**
         * Evaluates to "TAG_DashboardModel"; the log calls in this class use their own literal
         * tags.
         */
        private val TAG = "TAG_" + DashboardModel::class.java.simpleName
    }
}
