/*
 * Handles the server's reply to the first proxied command of the eSIM download. On success it sets
 * progress to 20 and forwards the body over Bluetooth wrapped as an initiateAuthentication
 * command. Failures reuse one dialog handler that sends the user back to the scan screen. Calls
 * arrive off the UI thread, so view work is posted.
 */
package com.evderel.ct_android.eSim

import android.widget.TextView
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.utils.HttpRequest
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ProxyCmdPostCallback(private val activity: DownloadingActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        LogUtils.i("DownloadingTAG", e.toString())
        LogUtils.i("DownloadingTAG", "downloadStr下载失败")
        activity.runOnUiThread {
            // The literal "Downloading..." in tv_content selects the install failure description;
            // any other text selects the update one.
            DialogUtils.getInstance()?.showTipDialog(activity, activity.getString(R.string.eSIM_installation_failed_title),
                if (activity.findViewById<TextView>(R.id.tv_content).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                activity.getString(R.string.OK),
                null, ProxyCmdPostFailureDialog(activity))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // An HTTP error status fails the step as a failed connection does; its body is not relayed.
        HttpRequest.httpError(response)?.let { return onFailure(call, it) }
        // Read once off the UI thread, since a body cannot be read twice; it is null when the
        // response carries no body.
        val downloadStr = response.body?.string()
        activity.runOnUiThread {
            activity.setDownProgress(20)
            LogUtils.i("DownloadingTAG", "downloadStr成功，发送数据给server")
            LogUtils.i("DownloadingTAG", downloadStr)
            // The body is appended unquoted, so {"k":3} gives {"HttpProxyCmd":
            // "initiateAuthentication","HttpResp": {"k":3}}, and a null body the text null.
            val sb = StringBuffer("")
            sb.append("{\"HttpProxyCmd\": \"initiateAuthentication\",")
            sb.append("\"HttpResp\": ").append(downloadStr)
            sb.append("}")
            LogUtils.i("DownloadingTAG", sb.toString())
            BluetoothRtlManager.getInstance()?.writeSpilt(
                "INITIATE_AUTHENTICATION",
                BluetoothApiUtils.uploadInitiateAuthentication(sb.toString()), activity)
        }
        // The server reports a failed step inside the response body
        if(downloadStr?.contains("\"status\":\"Failed\"") == true) {
            // A body with a failed status is still forwarded above; this posts the failure dialog
            // after that block.
            activity.runOnUiThread {
                DialogUtils.getInstance()?.showTipDialog(activity, activity.getString(R.string.eSIM_installation_failed_title),
                    if (activity.findViewById<TextView>(R.id.tv_content).text == "Downloading...") activity.getString(R.string.eSIM_installation_failed_des) else activity.getString(R.string.eSIM_installation_update_failed_des),
                    activity.getString(R.string.OK),
                    null, ProxyCmdPostFailureDialog(activity))
            }
        }
    }


}
