package com.evderel.ct_android.page.dashboard

/**
 * Dashboard data source; each call reports its outcome only through the callback interface passed
 * with it.
 */
interface IDashboardModel {

    /**
     * onFail carries an error type and message; jsonParsFail is reported separately and has no
     * arguments.
     */
    interface GetDashboardInfoCallback {
        fun onFail(errorType: Int, errorMsg: String)
        fun jsonParsFail()
        fun updateConnectType(type: String?)
        fun updateSignalLevel(level: String)
        fun updateOperator(name: String)
        fun updateSimCardStatus(sim: String?, noService: String?)
        fun updateOnlineStatus(status: String?)
        /**
         * Values arrive as strings; noService accompanies both throughput and SIM status updates.
         */
        fun updateThroughput(down: String, up: String, status: String?, noService: String?)
    }

    interface GetPinCodeTimesCallback {
        fun onFail(errorType: Int, errorMsg: String)
        fun jsonParsFail()
        fun getPinTimes(times: String)
        fun getPukTimes(times: String)
    }


    interface PutSimPinLockCallback {
        fun onFail(errorType: Int, errorMsg: String)
        fun jsonParsFail()
        fun onSuccess()
        //Check if the pincode is incorrect
        fun incorrectPinCode(times: String)
        //Check if the limit of request has been reached, the times to try is down to zero
        fun onBlock(times: String)
    }

    interface PutUnlockSimPinCallback {
        fun onFail(errorType: Int, errorMsg: String)
        fun jsonParsFail()
        fun onSuccess()
        //Check if the pincode is incorrect
        fun incorrectPinCode(times: String)
        //Check if the limit of request has been reached, the times to try is down to zero
        fun onBlock(times: String)
    }

    /**
     * Unlike the PIN callbacks, onBlock here takes no remaining-tries count.
     */
    interface PutSimUnlockPukCallback {
        fun onFail(errorType: Int, errorMsg: String)
        fun jsonParsFail()
        fun onSuccess()
        //Check if the pukcode is incorrect
        fun incorrectPuk(times: String)
        //Check if the limit of request has been reached, the times to try is down to zero
        fun onBlock()
    }

    interface LogoutCallback {
        fun onFail(errorType: Int, errorMsg: String)
        fun logout(logout: String)
    }


    fun getDashboardInfoData(getDashboardInfoCallback: GetDashboardInfoCallback?)

    fun getPinCodeTimes(getPinCodeTimesCallback: GetPinCodeTimesCallback?)

    /**
     * simStatus is sent along with the PIN code; results come back through putSimPinLockCallback.
     */
    fun putSimPinLock(simStatus: Boolean, pinCode: String?, putSimPinLockCallback: PutSimPinLockCallback?)

    fun unlockSimPin(pinCode: String?, putUnlockSimPinCallback: PutUnlockSimPinCallback?)

    /**
     * Takes both a PIN and a PUK code in one call.
     */
    fun putSimUnlockPuk(pinCode: String?, pukCode: String?, putSimUnlockPukCallback: PutSimUnlockPukCallback?)

    fun logout(logoutCallback: LogoutCallback?)
}
