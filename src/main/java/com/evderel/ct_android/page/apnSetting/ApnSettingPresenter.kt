/*
 * Connects the APN setting screen to its model: onResume asks the model for SIM info, and putApn
 * sends APN settings, each with its own callback object. Each callback builds a task and passes it
 * to runUiThread. The task picks which dialog the view shows or reverts the APN switch. onDestroy
 * clears the view, model and context, so onResume and putApn must be called before it, because
 * their !! on model throws once model is null.
 */
package com.evderel.ct_android.page.apnSetting

import android.content.Context
import android.util.Log

import com.evderel.ct_android.R

class ApnSettingPresenter(private var mainView: IApnSettingView?, context: Context) {

    private var context: Context? = context

    private var model: IApnSettingModel? = ApnSettingModel(context)


    fun onResume() {
        model!!.getSimInfoData(object : IApnSettingModel.GetSimInfoCallback {
            override fun checkIsInService(status: Boolean) {
                runUiThread{
                    if (!status) {
                        mainView!!.showDialog(context!!.resources.getString(R.string.dialog_title_no_internet_alert), context!!.resources.getString(R.string.dialog_message_no_internet_alert))
                    }
                }
            }

            override fun onFail(errorType: Int, errorMsg: String) {
                runUiThread{
                    // Case order matters: a message containing "Timeout" wins even when errorType
                    // is 17. For example, errorType 5 with "Server busy" shows the error title and
                    // that text, while errorType 17 or a message containing "UnknownHostException"
                    // shows "ConnectException". Every branch then reverts the switch.
                    if (errorMsg.contains("Timeout")) {
                        mainView!!.showDialog("Timeout")
                    } else if (errorType != 17 && !errorMsg.contains("UnknownHostException")) {
                        mainView!!.showDialog(context!!.resources.getString(R.string.error), errorMsg)
                    } else {
                        mainView!!.showDialog("ConnectException")
                    }
                    mainView!!.cancelApnSwitchChange()
                }
            }

            override fun jsonParsFail() {
                runUiThread{
                    mainView!!.showDialog("ConnectException")
                }
            }
        })
    }

    fun putApn(isAuto: String, name: String, user: String, password: String, type: String, pdn: String) {
        model!!.putApn(isAuto, name, user, password, type, pdn, object : IApnSettingModel.PutApnCallback {

            override fun putApnSwitch(result: String) {
                runUiThread{
                    // Only the exact string "command succuess" counts as success; any other
                    // result, even with different case or spacing, reverts the switch in the view.
                    if (result == "command succuess") {
                        Log.i("ApnInfo P -TAG", "P - set auto apn : $result")
                    } else {
                        mainView!!.cancelApnSwitchChange()
                        Log.i("SimInfo P -TAG", "P - set auto apn not work.")
                    }
                }
            }

            // Same order of checks as the SIM info failure handler in onResume.
            override fun onFail(errorType: Int, errorMsg: String) {
                runUiThread{
                    if (errorMsg.contains("Timeout")) {
                        mainView!!.showDialog("Timeout")
                    } else if (errorType != 17 && !errorMsg.contains("UnknownHostException")) {
                        mainView!!.showDialog(context!!.resources.getString(R.string.error), errorMsg)
                    } else {
                        mainView!!.showDialog("ConnectException")
                    }
                    mainView!!.cancelApnSwitchChange()
                }
            }

            override fun jsonParsFail() {
                runUiThread{
                    mainView!!.showDialog("ConnectException")
                }
            }
        })
    }

    fun onDestroy() {
        model = null
        mainView = null
        context = null
    }

    fun runUiThread(task: Runnable) {

    }
}
