/*
 * Connects the SIM info view to SimInfoModel. onResume shows progress and starts the requests.
 * Each callback result is turned into a view update and posted to the main thread through
 * runUiThread. onDestroy clears the view, model and context, after which runUiThread drops any
 * late task. Calling onResume after onDestroy throws, because of the !! on mainView.
 */
package com.evderel.ct_android.page.simInfo

import android.content.Context
import com.evderel.ct_android.R

class SimInfoPresenter(mainView: ISimInfoView?, context: Context) {
    private var mainView: ISimInfoView? = mainView
    private var model: ISimInfoModel? = SimInfoModel(context)
    private var context: Context? = context

    fun onResume() {
        mainView!!.showProgress()
        getSimInfoData()
    }

    private fun getSimInfoData() {
        model!!.getSimInfoData(object : ISimInfoModel.GetSimInfoCallback {
            override fun updateSimStatus(isReady: Boolean) {
                runUiThread(Runnable {
                    mainView!!.updateSimStatus(isReady)
                    // Every update hides progress, so the first result to arrive dismisses it.
                    mainView!!.hideProgress()
                })
            }

            override fun updatePdnType(type: String?) {
                runUiThread(Runnable {
                    // This maps the raw PDN code to a label, for example "10" becomes "IPv4+v6".
                    // Any other value, including null, shows "n/a".
                    var pdnType = "n/a"
                    when (type) {
                        "4" -> pdnType = "IPv4 Only"
                        "6" -> pdnType = "IPv6 Only"
                        "10" -> pdnType = "IPv4+v6"
                    }
                    mainView!!.updatePdnType(pdnType)
                    mainView!!.hideProgress()
                })
            }

            override fun updateSwitchApn(isAuto: String?) {
                runUiThread(Runnable {
                    mainView!!.updateSwitchApn(isAuto)
                    mainView!!.hideProgress()
                })
            }

            // Only false shows the no-internet dialog. Neither value hides progress.
            override fun checkIsInService(status: Boolean) {
                runUiThread(Runnable {
                    if (!status) {
                        mainView!!.showDialog(context!!.resources.getString(R.string.dialog_title_no_internet_alert), context!!.resources.getString(R.string.dialog_message_no_internet_alert))
                    }
                })
            }
            override fun jsonParsFail() {
                // A parse failure only hides progress and shows no message.
                runUiThread(Runnable { mainView!!.hideProgress() })
            }

            override fun onFail(errorType: Int, errorMsg: String) {
                runUiThread(Runnable {
                    // The order of checks matters. A message containing "Timeout" shows the
                    // timeout dialog even when errorType is 17. errorType 17 or an
                    // UnknownHostException otherwise hides progress silently.
                    when {
                        errorMsg.contains("Timeout") -> {
                            mainView!!.showDialog(context!!.getString(R.string.timeout), context!!.getString(R.string.timeout_msg))
                            mainView!!.hideProgress()
                        }
                        errorType == 17 || errorMsg.contains("UnknownHostException") -> mainView!!.hideProgress()
                        else -> {
                            mainView!!.showDialog(context!!.resources.getString(R.string.error), errorMsg)
                            mainView!!.hideProgress()
                        }
                    }
                })
            }
        })
    }

    fun onDestroy() {
        model = null
        mainView = null
        context = null
    }

    /**
     * When mainView is null, the task is dropped instead of posted.
     */
    fun runUiThread(task: Runnable) {
        if (mainView != null) {
            mainView!!.runOnMainThread(task)
        }
    }
}
