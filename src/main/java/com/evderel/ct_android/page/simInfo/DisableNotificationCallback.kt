/*
 * Handles the reply to an HTTP request made from SimInfoActivity. A body that is present and lacks
 * the failed status is acknowledged over Bluetooth with a HANDLE_NOTIFICATION command. A transport
 * error or a failed body shows a retry tip dialog, whose retry dismisses it, shows loading, resets
 * requestESimProfileNum and sends GET_eSIM_PROFILE again. Each branch posts its work through
 * runOnUiThread, since OkHttp calls these methods off the main thread.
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

class DisableNotificationCallback(private val activity: SimInfoActivity) : Callback {

    /**
     * Runs on transport errors; the exception is only logged, and the user sees the same dialog as
     * for a failed body.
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

                    // Retry does not resend the HTTP request; it starts over from reading the eSIM
                    // profiles.
                    override fun positiveButton(di: DialogInterface, which: Int) {
                        di.dismiss()
                        activity.showLoading()
                        activity.requestESimProfileNum = 0
                        BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), activity)
                    }

                    // Cancel takes no action, so requestESimProfileNum and the loading state stay
                    // as they were.
                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                    }

                })
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // string() consumes the body, so it is read exactly once, here on the callback thread.
        val bodyStr = response.body?.string()

        // A null body, or one containing {"status":"Failed"} as exact text, goes to the dialog,
        // while {"status":"Success"} goes on; the HTTP status code is not checked.
        if (bodyStr != null && !bodyStr.contains("\"status\":\"Failed\"")) {
            activity.runOnUiThread {

                LogUtils.i(bodyStr)
                // Produces {"HttpProxyCmd":"handleNotification","HttpResp":""}; HttpResp is always
                // empty, and the server body is only logged.
                val returnJson = StringBuffer("")
                returnJson.append("{")
                returnJson.append("\"HttpProxyCmd\":\"handleNotification\",")
                returnJson.append("\"HttpResp\":\"\"}")
                LogUtils.i(returnJson.toString())

                BluetoothRtlManager.getInstance()?.writeSpilt("HANDLE_NOTIFICATION",
                    BluetoothApiUtils.handleNotification(returnJson.toString()), activity)
            }
        }

        else {
            activity.runOnUiThread {
                DialogUtils.getInstance()?.showTipDialog(activity,
                    activity.getString(R.string.eSIM_remove_failed_title),
                    activity.getString(R.string.eSIM_remove_failed_des),
                    activity.getString(R.string.retry),
                    activity.getString(R.string.cancel),
                    object : DialogImpl {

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
