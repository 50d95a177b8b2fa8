/*
 * Processes the server reply to an HTTP call made from SimInfoActivity. When the body exists and
 * does not contain the failed status, the app sends a HANDLE_NOTIFICATION acknowledgement to the
 * device over Bluetooth. Otherwise, as with a transport error, a tip dialog offers a retry that
 * restarts the eSIM profile read with requestESimProfileNum set to 0. OkHttp invokes both methods
 * on a worker thread, so dialogs and Bluetooth writes are posted with runOnUiThread.
 */
package com.evderel.ct_android.page.simInfo

import android.content.DialogInterface
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class RemoveNotificationCallback(private val activity: SimInfoActivity) : Callback {

    /**
     * Transport errors are logged and lead to the same retry dialog as a failed body.
     */
    override fun onFailure(call: Call, e: IOException) {
        LogUtils.i(e.toString())
        activity.runOnUiThread {
            DialogUtils.getInstance()?.showTipDialog(activity,
                activity.getString(R.string.eSIM_remove_failed_title),
                activity.getString(R.string.eSIM_remove_failed_des),
                activity.getString(R.string.retry),
                activity.getString(R.string.cancel),
                object : DialogImpl {
                    // Retry restarts from GET_eSIM_PROFILE rather than repeating the HTTP call.
                    override fun positiveButton(di: DialogInterface, which: Int) {
                        di.dismiss()
                        activity.showLoading()
                        activity.requestESimProfileNum = 0
                        BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), activity)
                    }

                    // Cancel does nothing, leaving the counter and loading state as they are.
                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                    }

                })
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Read once off the main thread, because string() consumes the body.
        val bodyStr = response.body?.string()

        // For example, {"status":"Failed"} or a missing body leads to the dialog, and
        // {"status":"OK"} leads to Bluetooth; only the body text decides, not the HTTP code.
        if (bodyStr != null && !bodyStr.contains("\"status\":\"Failed\"")) {
            activity.runOnUiThread {

                LogUtils.i(bodyStr)
                // The message is always {"HttpProxyCmd":"handleNotification","HttpResp":""}; the
                // server body is logged but not forwarded.
                val returnJson = StringBuffer("")
                returnJson.append("{")
                returnJson.append("\"HttpProxyCmd\":\"handleNotification\",")
                returnJson.append("\"HttpResp\":\"\"}")
                LogUtils.i(returnJson.toString())

                BluetoothRtlManager.getInstance()?.writeSpilt("HANDLE_NOTIFICATION",
                    BluetoothApiUtils.handleNotification(returnJson.toString()), activity
                )
            }
        } else {
            activity.runOnUiThread {
                DialogUtils.getInstance()?.showTipDialog(activity,
                    activity.getString(R.string.eSIM_remove_failed_title),
                    activity.getString(R.string.eSIM_remove_failed_des),
                    activity.getString(R.string.retry),
                    activity.getString(R.string.cancel),
                    object : DialogImpl {
                        // Same retry path as in onFailure: dismiss, show loading, reset the count
                        // and re-send GET_eSIM_PROFILE.
                        override fun positiveButton(di: DialogInterface, which: Int) {
                            di.dismiss()
                            activity.showLoading()
                            activity.requestESimProfileNum = 0
                            BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), activity)
                        }

                        override fun negativeButton(dialog: DialogInterface, which: Int) {
                        }

                    })
            }
        }

    }
}
