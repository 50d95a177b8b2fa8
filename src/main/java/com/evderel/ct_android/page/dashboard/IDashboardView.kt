/*
 * Contract for the dashboard screen that receives connection, signal, operator, online and SIM
 * state along with PIN and PUK retry counts. It also opens the error, timeout, PIN and PUK dialogs
 * and enables or disables features. runOnMainThread accepts a Runnable for UI work.
 */
package com.evderel.ct_android.page.dashboard

interface IDashboardView {

    fun updateConnectType(type: String)

    /**
     * Takes the signal as an Int rssi, unlike the String level in the model's callback.
     */
    fun updateSignalLevel(rssi: Int)

    fun updateOperator(name: String)

    fun updateOnlineStatus(status: String)

    fun switchSimInfoOrLteStatus(switchInfo: Boolean)


    fun updateSimStatus(status: String)

    fun updateSimSwitch(status: String)

    fun updatePinTimes(times: String)

    fun updatePukTimes(times: String)



    //Common show Dialog
    fun showErrorDialog(msg: String)

    fun showConnectExceptionDialog()

    fun showTimeoutDialog()

    fun cancelSimPinSwitchChange()

    fun featureEnable()

    fun featureDisable(status: String)

    fun showUnlockPukDialog()

    fun showPukBlockDialog()

    fun showUnlockSimPinDialog(status: String)

    fun showIncorrectPukDialog()

    fun showIncorrectSimPinDialog(status:String)

    fun runOnMainThread(task: Runnable)
}
