/*
 * Handles an HTTP reply for DownloadingActivity exactly as EnableAuthPostCallback does: it relays
 * the body to the device as an initiateAuthentication proxy command tagged
 * INITIATE_AUTHENTICATION. An HTTP error status is routed to onFailure. A body with the compact
 * failed status also posts a failure dialog after the relay. Every dialog here sends OK back to
 * ScanESimCodeActivity and finishes the activity, and requestFlag is left as it was.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import android.widget.TextView
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.utils.HttpRequest
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.jetbrains.anko.internals.AnkoInternals
import java.io.IOException

class EnableDonePostCallback internal constructor(private val activity: DownloadingActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // An HTTP error status fails the step as a failed connection does; its body is not relayed.
        HttpRequest.httpError(response)?.let { return onFailure(call, it) }
        // The body is read once on the OkHttp worker thread; the relay and the failure test below
        // both use this one copy, and a missing body gives null.
        val downloadStr = response.body?.string()

        activity.runOnUiThread {
            LogUtils.i("DownloadingTAG", "downloadStr成功，发送数据给server")
            LogUtils.i("DownloadingTAG", downloadStr)
            val sendStr = StringBuffer("")
            // The raw body becomes the HttpResp value without quoting, so a JSON body {"ok":true}
            // becomes {"HttpProxyCmd": "initiateAuthentication","HttpResp": {"ok":true}}; a null
            // body is appended as the text null.
            sendStr.append("{\"HttpProxyCmd\": \"initiateAuthentication\",")
                .append("\"HttpResp\": ")
                .append(downloadStr)
                .append("}")
            LogUtils.i("DownloadingTAG", sendStr.toString())
            // This uses the same INITIATE_AUTHENTICATION tag as EnableAuthPostCallback, and the
            // write happens on the UI thread.
            BluetoothRtlManager.getInstance()?.writeSpilt("INITIATE_AUTHENTICATION", BluetoothApiUtils.uploadInitiateAuthentication(sendStr.toString()), activity)
        }

        // Only this exact compact substring counts as failure, so "status": "Failed" with a space is
        // not caught. The relay above is queued first and still runs.
        if (downloadStr?.contains("\"status\":\"Failed\"") == true) {
            activity.runOnUiThread {
                // The description depends on whether tv_content still reads "Downloading...": the
                // install-failed text if so, the update-failed text otherwise.
                DialogUtils.getInstance()?.showTipDialog(
                    activity,
                    activity.getString(R.string.eSIM_installation_failed_title),
                    if ((activity.findViewById<TextView>(R.id.tv_content)).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                    activity.getString(R.string.OK),
                    null,
                    object : DialogImpl {
                        // The dialog is dismissed first, then the scan screen starts, then this
                        // activity finishes so it leaves the back stack.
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
     * Reached for transport errors such as timeouts or cancellation, and from onResponse for an
     * HTTP error status. Nothing is sent to the device.
     */
    override fun onFailure(call: Call, e: IOException) {
        // The exception text is logged; the fixed marker that follows is only a log label.
        LogUtils.i("DownloadingTAG", e.toString())
        LogUtils.i("DownloadingTAG", "downloadStr下载失败")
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
