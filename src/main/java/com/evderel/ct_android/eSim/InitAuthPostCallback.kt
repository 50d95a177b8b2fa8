/*
 * Handles the server's reply to the initiateAuthentication request, the step before
 * authenticateClient in the eSIM download. On success it sets progress to 40 and forwards the body
 * over Bluetooth wrapped as an authenticateClient proxy command. A network error, an HTTP error
 * status or a body containing a failed status shows a failure dialog whose OK leaves for the scan
 * screen. Both methods run on an OkHttp background thread, so every view access and dialog is
 * posted to the UI thread.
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
import org.jetbrains.anko.startActivity
import java.io.IOException

class InitAuthPostCallback(private val activity: DownloadingActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        LogUtils.i("DownloadingTAG", "initAuthentication失败")
        LogUtils.i("DownloadingTAG", e.toString())
        activity.runOnUiThread {
            // An exact match of tv_content with "Downloading..." selects the install failure
            // description; any other text selects the update failure description.
            DialogUtils.getInstance()?.showTipDialog(activity, activity.getString(R.string.eSIM_installation_failed_title),
                if (activity.findViewById<TextView>(R.id.tv_content).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                activity.getString(R.string.OK),
                null, object : DialogImpl {
                    // The activity is finished after the scan screen starts, so Back cannot return
                    // to the failed download.
                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        activity.startActivity<ScanESimCodeActivity>()
                        activity.finish()
                    }

                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                    }
                })
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // An HTTP error status fails the step as a failed connection does; its body is not relayed.
        HttpRequest.httpError(response)?.let { return onFailure(call, it) }
        // The body is consumed here, once and off the UI thread, because it can be read only once
        // and both the forwarding block and the failure check need it; it is null if the response
        // has no body.
        val initAuthentication = response.body?.string()
        LogUtils.i("DownloadingTAG", "initAuthentication成功")
        LogUtils.i("DownloadingTAG", initAuthentication)
        activity.runOnUiThread {
            LogUtils.i("DownloadingTAG", "initAuthentication请求成功")
            activity.setDownProgress(40)
            // The body is inserted unquoted as the HttpResp value and must be JSON itself: body
            // {"x":2} gives {"HttpProxyCmd": "authenticateClient","HttpResp": {"x":2}}; a null
            // body becomes the text null.
            val sb = StringBuffer("")
            sb.append("{\"HttpProxyCmd\": \"authenticateClient\",")
            sb.append("\"HttpResp\": ").append(initAuthentication)
            sb.append("}")
            LogUtils.i("DownloadingTAG", "开始authenticateClient发送给服务端")
            LogUtils.i("DownloadingTAG", sb.toString())
            BluetoothRtlManager.getInstance()?.writeSpilt(
                "AUTHENTICATE_CLIENT",
                BluetoothApiUtils.getAuthenticateClient(sb.toString()),
                activity
            )
        }
        // The server reports a failed step inside the response body
        if(initAuthentication?.contains("\"status\":\"Failed\"") == true) {
            LogUtils.i("DownloadingTAG", "initAuthentication请求失败")
            // This step leaves tv_content unchanged, so the failure description follows whatever
            // text the screen showed when the step began.
            activity.runOnUiThread {
                DialogUtils.getInstance()?.showTipDialog(activity, activity.getString(R.string.eSIM_installation_failed_title),
                    if (activity.findViewById<TextView>(R.id.tv_content).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                    activity.getString(R.string.OK),
                    null, object : DialogImpl {
                        override fun positiveButton(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            activity.startActivity<ScanESimCodeActivity>()
                            activity.finish()
                        }

                        override fun negativeButton(dialog: DialogInterface, which: Int) {
                        }
                    })
            }
        }
    }
}
