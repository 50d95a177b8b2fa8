/*
 * Handles the HTTP reply to the handleNotification request during eSIM download. On a response it
 * relabels the progress screen as an update and marks the activity step as
 * GET_BOUND_PROFILE_PACKAGE. It then sends a handleNotification command over Bluetooth with an
 * empty HttpResp. The server body is only logged and scanned for a compact "status":"Failed"
 * marker, which adds a failure dialog. A transport failure shows only that dialog, and every
 * dialog's OK button returns to ScanESimCodeActivity and finishes DownloadingActivity.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import android.widget.TextView
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.jetbrains.anko.internals.AnkoInternals
import java.io.IOException

class BoundPackageInitCallback internal constructor(private val activity: DownloadingActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // The body is read once on the OkHttp worker thread, before anything is posted to the UI;
        // a missing body gives null, which is logged and never matches the failure check.
        val handleNotificationResp = response.body?.string()
        LogUtils.i("DownloadingTAG", response.toString())
        activity.runOnUiThread {
            // This already runs on the UI thread, so the nested call runs at once and the labels
            // change before the Bluetooth write below.
            activity.runOnUiThread {
                activity.findViewById<TextView>(R.id.download_tv_title).text = activity.getString(R.string.updating)
                activity.findViewById<TextView>(R.id.tv_content).text = activity.getString(R.string.update_not_exit)
            }
            LogUtils.i("DownloadingTAG", handleNotificationResp)
            val sendStr = StringBuffer("")
            // The server body is not forwarded: HttpResp is always the empty string literal.
            sendStr.append("{\"HttpProxyCmd\":\"handleNotification\",\"HttpResp\":\"\"}")
            LogUtils.i("DownloadingTAG", sendStr.toString())
            // The flag is set before writeSpilt, so the step marker is already in place when the
            // write is issued.
            activity.requestFlag = "GET_BOUND_PROFILE_PACKAGE"
            BluetoothRtlManager.getInstance()?.writeSpilt("HANDLE_NOTIFICATION", BluetoothApiUtils.handleNotification(sendStr.toString()), activity)
        }

        // No HTTP status check is made in this callback, so an error body also reaches this test.
        // This dialog block is posted after the relay block above, so the relay still runs, and by
        // then tv_content already holds the update_not_exit text.
        if (handleNotificationResp?.contains("\"status\":\"Failed\"") == true) {
            activity.runOnUiThread {
                DialogUtils.getInstance()?.showTipDialog(
                    activity,
                    activity.getString(R.string.eSIM_installation_failed_title),
                    if ((activity.findViewById<TextView>(R.id.tv_content)).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                    activity.getString(R.string.OK),
                    null,
                    object : DialogImpl {
                        override fun positiveButton(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            AnkoInternals.internalStartActivity(activity, ScanESimCodeActivity::class.java, arrayOf())
                            activity.finish()
                        }

                        override fun negativeButton(dialog: DialogInterface, which: Int) {
                        }
                    }
                )
            }
        }
    }

    /**
     * Only the dialog is shown; nothing is sent to the device and requestFlag is left unchanged.
     */
    override fun onFailure(call: Call, e: IOException) {
        LogUtils.i("DownloadingTAG", e.toString())
        activity.runOnUiThread {
            DialogUtils.getInstance()?.showTipDialog(
                activity,
                activity.getString(R.string.eSIM_installation_failed_title),
                if ((activity.findViewById<TextView>(R.id.tv_content)).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                activity.getString(R.string.OK),
                null,
                object : DialogImpl {
                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        AnkoInternals.internalStartActivity(activity, ScanESimCodeActivity::class.java, arrayOf())
                        activity.finish()
                    }

                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                    }
                }
            )
        }
    }
}
