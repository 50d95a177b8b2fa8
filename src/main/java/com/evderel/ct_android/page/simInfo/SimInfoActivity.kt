package com.evderel.ct_android.page.simInfo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.eSim.ESimRemoveSuccessActivity
import com.evderel.ct_android.utils.HttpRequest
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.jetbrains.anko.startActivity

/**
 * SIM information. On the eSIM models it also lists the ODU's eSIM profiles and removes the
 * operational one: an enabled profile is disabled first, then deleted. After each step (and the
 * relay of a notification the ODU sends for the SM-DP+) the profiles are read again, until that
 * profile is no longer listed.
 */
class SimInfoActivity : BaseActivity() {
    var requestESimProfileNum = 0  // replies to GET_eSIM_PROFILE: the profile reply and the HttpProxyCmd reply
    private var requestFlag = ""
    private var requestHttpStr = ""
    private var isRemove = false
    private var removeIccid = ""  // the profile that the removal dialog is about
    private var iccid = ""
    private var state = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_sim_info
    }

    override fun init(savedInstanceState: Bundle?) {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.btn_remove_esim).click {
            // Every GET_eSIM_PROFILE sent from now on belongs to the removal.
            isRemove = true
            removeIccid = iccid
            DialogUtils.getInstance()?.showTipDialog(this,
                getString(R.string.lc_remove_esim_title),
                getString(if (state == "1") R.string.lc_remove_esim_enabled_des else R.string.lc_remove_esim_des),
                getString(R.string.remove),
                getString(R.string.cancel),
                if (state == "1") RemoveEnabledESimDialogListener(this) else RemoveESimDialogListener(this))
        }
        showLoading()
        BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_SIM_INFO", BluetoothApiUtils.getLteStatusStr(), this)
    }

    override fun dataObserver() {
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveSimInfoData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                findViewById<TextView>(R.id.txt_operator).text = it.Result.plmn_name
                findViewById<TextView>(R.id.txt_pin_lock).text =
                    getString(if (it.Result.sim_status == "2") R.string.lc_on else R.string.lc_off)
                findViewById<TextView>(R.id.txt_pin_remain).text = it.Result.pin
                // Only the eSIM models keep profiles on the ODU.
                if (PrefUtils.get("MODEL", 1) == 3) {
                    findViewById<View>(R.id.layout_esim).visibility = View.VISIBLE
                    readESimProfiles()
                }
            }
        })
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData?.observe(this, Observer {
            requestESimProfileNum++
            val data = it?.Result?.data
            // As at login, the profile in use is the last entry, once the list has more than one;
            // while removing, it is the profile being removed, as long as it is listed.
            val chosen = if (isRemove) data?.find { p -> p.ICCID == removeIccid } else data?.takeIf { d -> d.size > 1 }?.last()
            iccid = chosen?.ICCID ?: ""
            state = chosen?.state ?: ""
            findViewById<TextView>(R.id.txt_esim_profiles).text =
                data?.joinToString("\n") { profile -> profileText(profile.ICCID, profile.state) }
            onESimProfilesRead()
        })
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData?.observe(this, Observer {
            requestESimProfileNum++
            val result = it?.Result
            // Class "0" is not a profile that serves the ODU.
            val serves = result != null && result.class_2 != "0" && (!isRemove || result.ICCID == removeIccid)
            iccid = if (serves) result!!.ICCID else ""
            state = if (serves) result!!.state else ""
            findViewById<TextView>(R.id.txt_esim_profiles).text =
                if (result == null) "" else profileText(result.ICCID, result.state)
            onESimProfilesRead()
        })
        BluetoothRtlManager.getInstance()?.profileListItemLiveData?.observe(this, Observer {
            iccid = ""
            state = ""
            if (it?.Result == "No profile info") {
                requestESimProfileNum++
                findViewById<TextView>(R.id.txt_esim_profiles).text = getString(R.string.lc_no_esim_profile)
                onESimProfilesRead()
            } else {
                // Not counted, so the HttpProxyCmd reply cannot complete this read.
                showFailDialog(ProfileReadRefreshListener(this),
                    R.string.lc_esim_profile_failed_title, R.string.lc_esim_profile_failed_des)
            }
        })
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData?.observe(this, Observer {
            requestESimProfileNum++
            // A notification the ODU still has to send is relayed before anything else is removed.
            requestHttpStr = if (JsonUtils.getString(it, "HttpProxyCmd") == "handleNotification") it else ""
            onESimProfilesRead()
        })
        // Replies to REMOVE_eSIM_PROFILE; the ODU's own answer to the command has no HttpProxyCmd.
        BluetoothRtlManager.getInstance()?.removeHandleNotification?.observe(this, Observer {
            hideLoading()
            when (JsonUtils.getString(it, "HttpProxyCmd")) {
                "handleNotification" -> {
                    requestFlag = "REMOVE_eSIM_PROFILE"
                    proxyPost(it, RemoveNotificationCallback(this))
                }
                "done" -> readESimProfiles()
                "fail" -> showFailDialog(RemoveFailRefreshListener(this))
            }
        })
        // Replies to the HANDLE_NOTIFICATION that follows each relayed notification.
        BluetoothRtlManager.getInstance()?.handleNotification?.observe(this, Observer {
            hideLoading()
            when (JsonUtils.getString(it, "HttpProxyCmd")) {
                "done" -> readESimProfiles()
                "handleNotification" -> loopRemoveESimPost(it)
                else -> showFailDialog(when (requestFlag) {
                    "REMOVE_eSIM_PROFILE" -> RemoveNotificationRefreshListener(this)
                    "DIS_ENABLE_eSIM_PROFILE" -> DisableNotificationRefreshListener(this)
                    else -> LoopNotificationRefreshListener(this)
                })
            }
        })
        // Replies to DIS_ENABLE_eSIM_PROFILE.
        BluetoothRtlManager.getInstance()?.disEnableHandleNotification?.observe(this, Observer {
            hideLoading()
            when (JsonUtils.getString(it, "HttpProxyCmd")) {
                "handleNotification" -> {
                    requestFlag = "DIS_ENABLE_eSIM_PROFILE"
                    proxyPost(it, DisableNotificationCallback(this))
                }
                "done" -> readESimProfiles()
                "fail" -> showFailDialog(DisableFailRefreshListener(this))
            }
        })
    }

    private fun readESimProfiles() {
        showLoading()
        requestESimProfileNum = 0
        BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), this)
    }

    /**
     * Acts once both replies of GET_eSIM_PROFILE are in. While removing, the next step follows
     * from what the ODU reports; with no profile left the removal is done.
     */
    private fun onESimProfilesRead() {
        if (requestESimProfileNum != 2) {
            return
        }
        hideLoading()
        findViewById<Button>(R.id.btn_remove_esim).visibility = if (iccid.isEmpty()) View.GONE else View.VISIBLE
        if (!isRemove) {
            return
        }
        when {
            requestHttpStr.isNotEmpty() -> {
                showLoading()
                loopRemoveESimPost(requestHttpStr)
            }
            iccid.isEmpty() -> {
                startActivity<ESimRemoveSuccessActivity>()
                finish()
            }
            state == "1" -> {
                showLoading()
                BluetoothRtlManager.getInstance()?.writeSpilt("DIS_ENABLE_eSIM_PROFILE",
                    BluetoothApiUtils.disEnableESimProfile("1", iccid), this)
            }
            else -> {
                showLoading()
                BluetoothRtlManager.getInstance()?.writeSpilt("REMOVE_eSIM_PROFILE",
                    BluetoothApiUtils.removeESimProfile("3", iccid), this)
            }
        }
    }

    /**
     * Relays a further notification of the ODU to the SM-DP+ and acknowledges it to the ODU.
     */
    private fun loopRemoveESimPost(requestHttpStr: String) {
        requestFlag = "LOOP_REMOVE_ESIM_PROFILE_PACKAGE"
        proxyPost(requestHttpStr, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.i(e.toString())
                // Most often the phone is offline, so the retry checks the network first.
                runOnUiThread { showFailDialog(LoopPostNetworkCheckListener(this@SimInfoActivity)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val bodyStr = response.body?.string()
                runOnUiThread {
                    if (bodyStr != null && !bodyStr.contains("\"status\":\"Failed\"")) {
                        BluetoothRtlManager.getInstance()?.writeSpilt("HANDLE_NOTIFICATION",
                            BluetoothApiUtils.handleNotification("{\"HttpProxyCmd\":\"handleNotification\",\"HttpResp\":\"\"}"),
                            this@SimInfoActivity)
                    } else {
                        showFailDialog(LoopRemoveESimRefreshListener(this@SimInfoActivity))
                    }
                }
            }
        })
    }

    /**
     * POSTs the HttpReq of an ODU message to https://Host + Request-URI with its Body.
     */
    private fun proxyPost(requestHttpStr: String, callback: Callback) {
        val httpReq = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
        val httpMethod = httpReq?.getJSONObject("Request-Line")?.getString("Request-URI")
        val host = httpReq?.getJSONObject("Header")?.getString("Host")
        HttpRequest.okhttpPost("https://$host$httpMethod", httpReq?.getJSONObject("Body")?.toString() ?: "", callback)
    }

    private fun showFailDialog(dialogImpl: DialogImpl,
                               title: Int = R.string.eSIM_remove_failed_title,
                               des: Int = R.string.eSIM_remove_failed_des) {
        hideLoading()
        DialogUtils.getInstance()?.showTipDialog(this, getString(title), getString(des),
            getString(R.string.retry), getString(R.string.cancel), dialogImpl)
    }

    private fun profileText(iccid: String, state: String): String {
        return iccid + "  " + getString(if (state == "1") R.string.lc_esim_enabled else R.string.lc_esim_disabled)
    }

    override fun onDestroy() {
        super.onDestroy()
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveSimInfoData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.profileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.removeHandleNotification = MutableLiveData()
        BluetoothRtlManager.getInstance()?.handleNotification = MutableLiveData()
        BluetoothRtlManager.getInstance()?.disEnableHandleNotification = MutableLiveData()
    }
}
