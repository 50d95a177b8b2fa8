/*
 * Handles the server's reply to the authenticateClient request while an eSIM downloads. On success
 * it sets progress to 55, switches the screen to its updating texts and forwards the body over
 * Bluetooth as a getBoundProfilePackage command. A network error, an HTTP error status or a body
 * reporting failure shows a dialog whose OK returns to the scan screen. OkHttp calls both methods
 * off the UI thread, so each view change and dialog is posted to it.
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

class AuthClientPostCallback(private val activity: DownloadingActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        LogUtils.i("DownloadingTAG", e.toString())
        LogUtils.i("DownloadingTAG", "authenticateClient失败")
        activity.runOnUiThread {
            // The description is picked by comparing tv_content with the literal "Downloading...":
            // an exact match gives the install failure text, any other text the update failure
            // text.
            DialogUtils.getInstance()?.showTipDialog(activity, activity.getString(R.string.eSIM_installation_failed_title),
                if (activity.findViewById<TextView>(R.id.tv_content).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                activity.getString(R.string.OK),
                null, object : DialogImpl {
                    // Finishing the activity after opening the scan screen keeps Back from
                    // returning to the abandoned download.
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
        // A response body can be read only once, so it is read here, off the UI thread, and that
        // one string feeds both the forwarding and the failure check; a missing body leaves it
        // null.
        val authenticateClient = response.body?.string()
        activity.runOnUiThread {
            activity.setDownProgress(55)
            // This already runs on the UI thread, so the nested call runs its block at once
            // instead of queueing it.
            activity.runOnUiThread {
                activity.findViewById<TextView>(R.id.download_tv_title).text = activity.getString(R.string.updating)
                activity.findViewById<TextView>(R.id.tv_content).text = activity.getString(R.string.update_not_exit)
            }
            LogUtils.i("DownloadingTAG", "getBoundProfilePackage发送给服务端")
            LogUtils.i("DownloadingTAG", authenticateClient)
            // The raw body is spliced in as the HttpResp value, so it must itself be JSON: a body
            // {"a":1} yields {"HttpProxyCmd": "getBoundProfilePackage","HttpResp": {"a":1}}, and a
            // null body appends the text null.
            val sb = StringBuffer("")
            sb.append("{\"HttpProxyCmd\": \"getBoundProfilePackage\",")
            sb.append("\"HttpResp\": ").append(authenticateClient)
            sb.append("}")
            LogUtils.i("DownloadingTAG", sb.toString())
            BluetoothRtlManager.getInstance()?.writeSpilt(
                "GET_BOUND_PROFILE_PACKAGE",
                BluetoothApiUtils.getBoundProfilePackage(sb.toString()),
                activity
            )
        }
        // The server reports a failed step inside the response body
        if(authenticateClient?.contains("\"status\":\"Failed\"") == true) {
            // This block is queued after the forwarding block above, which has already replaced
            // tv_content, so the description check sees the updating text.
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
