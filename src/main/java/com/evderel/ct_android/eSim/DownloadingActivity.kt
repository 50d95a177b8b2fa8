/*
 * Drives an eSIM profile download and enable on a Bluetooth-connected device, passing the device's
 * proxy requests on to remote HTTPS servers while a progress bar advances. Commands go out through
 * BluetoothRtlManager writes. The device's JSON replies arrive in the manager's LiveData fields,
 * and dataObserver handles each field: an observer either posts the embedded HttpReq with OkHttp
 * or writes the next command. After each HTTP reply the code writes a HANDLE_NOTIFICATION command
 * and first records in requestFlag which step sent it, so the shared handleNotification observer
 * can route the device's answer. Counters gate the final enable step, and resetLiveData and
 * onDestroy swap in fresh LiveData so old replies are not replayed.
 */
package com.evderel.ct_android.eSim

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.utils.HttpRequest
import com.evderel.ct_android.utils.NetWorkUtils
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.nx.kv.commonutils.PrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.jetbrains.anko.startActivity
import org.json.JSONException

/**
 * Progress values used across the flow: 1 on starting a download, 10, 30, 50 and 65 as each proxy
 * step arrives, 70 when enabling without a request, 80 once the bound package is done, 85 and 90
 * around the enable post, and 100 on success.
 */
class DownloadingActivity : BaseActivity() {
    /**
     * Names the step that wrote the last HANDLE_NOTIFICATION command, so the handleNotification
     * observer knows how to read the device's answer. It must be set before the write, because the
     * reply can only be routed by the value present when it arrives.
     */
    var requestFlag = ""
    /**
     * Counts profile replies (list, single item, HttpProxyCmd or error) since GET_eSIM_PROFILE was
     * last written. The enable command is sent only when the count is exactly 2 and a non-empty
     * ICCID is stored.
     */
    var requestESimProfileNum = 0
    /**
     * Counts replies on enableHandleNotification since the enable command was last written. The
     * outcome is decided only when the count reaches exactly 2.
     */
    var requestEnableNum = 0
    /**
     * Holds the latest enable reply: either the bare text "done" or "fail", or the whole JSON
     * payload when it carries another request to post.
     */
    var requestHttpStr = ""
    /**
     * Chooses one of four starts from the isNeedEnable and HttpReq extras: a fresh download, a
     * direct enable post, an enable by stored ICCID, or resuming a proxy step from a given
     * request.
     */
    override fun init(savedInstanceState: Bundle?) {
        LogUtils.i("DownloadingTAG", intent.getStringExtra("HttpReq"))
        val isNeedEnable = intent.getBooleanExtra("isNeedEnable", false)
        // Without isNeedEnable, an empty or missing HttpReq starts a new download, and a present
        // one is posted straight to the enable path.
        if (!isNeedEnable) {
            val httpReq = intent.getStringExtra("HttpReq")
            if (TextUtils.isEmpty(httpReq)) {
                // Sends op_arg, or an empty string when the extra is missing, as the download
                // command.
                BluetoothRtlManager.getInstance()?.write(
                    "DOWNLOADING_PROFILE",
                    BluetoothApiUtils.downloadingESim(intent.getStringExtra("op_arg") ?: ""), this@DownloadingActivity
                )
                setDownProgress(1)

            }else{
                // The non-null assertion is safe here only because TextUtils.isEmpty has already
                // ruled out null.
                doEnableESimProfilePost(intent.getStringExtra("HttpReq")!!)
            }
        } else {

            val request = intent.getStringExtra("HttpReq")
            // With isNeedEnable set and no request, the profile is enabled by the ICCID saved in
            // preferences, and the bar jumps to 70.
            if (TextUtils.isEmpty(request)) {
                BluetoothRtlManager.getInstance()?.writeSpilt(
                    "ENABLE_eSIM_PROFILE",
                    BluetoothApiUtils.enableESimProfile(
                        "2",
                        PrefUtils.get("ICCID", "")
                    )
                    , this@DownloadingActivity
                )
                setDownProgress(70)
            }else{
                // A given request is routed by the first keyword it contains, in this order.
                // Putting it into a LiveData field lets the observer in dataObserver for that
                // field post it, because LiveData hands its latest value to an observer that
                // becomes active.
                with(intent.getStringExtra("HttpReq")){
                    if (this?.contains("initiateAuthentication") == true) {
                        // Text with initiateAuthentication goes to downloadStr, whose observer
                        // posts it with ProxyCmdPostCallback. Text with authenticateClient goes to
                        // initAuthentication, and text with getBoundProfilePackage goes to
                        // authenticateClient, each posted by that field's observer.
                        BluetoothRtlManager.getInstance()?.downloadStr?.value = intent.getStringExtra("HttpReq")
                    } else if (this?.contains("authenticateClient") == true) {
                        BluetoothRtlManager.getInstance()?.initAuthentication?.value = intent.getStringExtra("HttpReq")
                    } else if (this?.contains("getBoundProfilePackage") == true) {
                        BluetoothRtlManager.getInstance()?.authenticateClient?.value = intent.getStringExtra("HttpReq")
                    } else if (this?.contains("handleNotification") == true) {
                        // A handleNotification request skips the LiveData and goes directly to the
                        // enable post. A request matching no keyword starts nothing, and only the
                        // timer below runs.
                        doEnableESimProfilePost(intent.getStringExtra("HttpReq")!!)
                    }
                }

            }
        }
        // Every 5 seconds, with the first tick after 5 seconds, this runs a DNS lookup of a fixed
        // host through NetWorkUtils and hands the result to DnsCheckCallback. bindToLifecycle
        // disposes the timer with the activity, so ticks stop once it is destroyed.
        Observable.interval(5000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread()) // 指定 Subscriber 的回调发生在主线程
            .subscribe {
                val callback = DnsCheckCallback(this)
                NetWorkUtils.isNetWorkAvailableOfDNS("www.baidu.com", callback)
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_downloading
    }

    /**
     * Registers one observer per manager LiveData, with this activity as owner. Callbacks
     * therefore run on the main thread and stop when the activity is destroyed.
     */
    override fun dataObserver() {
        //拿到ESIM
        BluetoothRtlManager.getInstance()?.downloadStr?.observe(this, Observer {
            // A downloadStr reply either reports failure, asks for a notification round, or
            // carries an HttpReq to post to the server.
            setDownProgress(10)
            LogUtils.i("获取ESimProfile, 得到HttpProxyCmd")
            val secondParInt = JsonUtils.getString(it, "HttpProxyCmd")
            if ("fail" == secondParInt) {
                runOnUiThread {
                    // The dialog text depends on the content label. If it still reads
                    // "Downloading...", the install-failed text is used; once a later step has
                    // switched the label to the update text, the update-failed text is used
                    // instead. OK closes the activity, and Cancel does nothing.
                    DialogUtils.getInstance()?.showTipDialog(this,
                        this.getString(R.string.eSIM_installation_failed_title),
                        if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                            this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                            R.string.eSIM_installation_update_failed_des
                        ),
                        this.getString(R.string.OK),
                        null, object : DialogImpl {
                            override fun onOkClick(dialog: Dialog, v: View) {
                                this@DownloadingActivity.finish()
                            }

                            override fun onCancelClick(dialog: Dialog, v: View) {
                            }

                        }
                    )
                }
                // Only leaves this observer lambda; the other observers are unaffected.
                return@Observer
            } else if ("handleNotification" == secondParInt) {
                loopHandleNotificationESimPost(it)
                return@Observer
            }
            LogUtils.i("DownloadingTAG", "开始下载")
            // The reply is expected to hold HttpReq.Request-Line.Request-URI, HttpReq.Header.Host
            // and HttpReq.Body. If HttpReq is missing, the chain yields null, while a missing
            // Request-Line or Header makes org.json throw JSONException.
            val httpMethod = JsonUtils.getJSONObject(it, "HttpReq", null)
                ?.getJSONObject("Request-Line")?.getString("Request-URI")
            val secondPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                ?.getJSONObject("Header")?.getString("Host")
            val thirdPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                ?.getJSONObject("Body")
            val url = "https://" + secondPar + httpMethod
            // A missing Body is sent as an empty string.
            val json = thirdPar?.toString() ?: ""
            HttpRequest.okhttpPost(
                url, json, ProxyCmdPostCallback(this)
            )
        })
        //拿到获取初始化认证
        BluetoothRtlManager.getInstance()?.initAuthentication?.observe(this, Observer {
            // The initAuthentication step is parsed the same way and posted with
            // InitAuthPostCallback, which takes over from here.
            setDownProgress(30)
            LogUtils.i("DownloadingTAG", "开始initAuthentication")
            val httpMethod = JsonUtils.getJSONObject(it, "HttpReq", null)
                ?.getJSONObject("Request-Line")?.getString("Request-URI")
            val secondPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                ?.getJSONObject("Header")?.getString("Host")
            val thirdPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                ?.getJSONObject("Body")
            val url = "https://" + secondPar + httpMethod
            val json = thirdPar?.toString() ?: ""
            HttpRequest.okhttpPost(
                url, json, InitAuthPostCallback(this)
            )
        })
        //拿到authenticateClient结果
        BluetoothRtlManager.getInstance()?.authenticateClient?.observe(this, Observer {
            // Only payloads that mention getBoundProfilePackage are posted. Null or other values
            // are ignored, and the progress does not move.
            if (it != null && it.contains("getBoundProfilePackage")) {
                LogUtils.i("DownloadingTAG", "开始authenticateClient")
                setDownProgress(50)
                val httpMethod = JsonUtils.getJSONObject(it, "HttpReq", null)
                    ?.getJSONObject("Request-Line")?.getString("Request-URI")
                val secondPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                    ?.getJSONObject("Header")?.getString("Host")
                LogUtils.i("DownloadingTAG", "https://" + secondPar + httpMethod)
                val thirdPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                    ?.getJSONObject("Body")
                val url = "https://" + secondPar + httpMethod
                val json = thirdPar?.toString() ?: ""
                HttpRequest.okhttpPost(
                    url, json, AuthClientPostCallback(this)
                )
            }

        })
        //getBoundProfilePackage返回的HttpProxyCmd
        BluetoothRtlManager.getInstance()?.getBoundProfilePackage?.observe(this, Observer {
            // Switching the labels to the update text here also changes which failure text later
            // dialogs choose.
            setDownProgress(65)
            runOnUiThread {
                findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
            }
            LogUtils.i("获取ESimProfile, 得到HttpProxyCmd")
            val secondParInt = JsonUtils.getString(it, "HttpProxyCmd")
            // Three outcomes: "fail" shows the dialog, "done" moves on to reading the installed
            // profile, and anything else is treated as a further request to post in a notification
            // round.
            if ("fail" == secondParInt) {
                runOnUiThread {
                    DialogUtils.getInstance()?.showTipDialog(this,
                        this.getString(R.string.eSIM_installation_failed_title),
                        if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                            this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                            R.string.eSIM_installation_update_failed_des
                        ),
                        this.getString(R.string.OK),
                        null, object : DialogImpl {
                            override fun onOkClick(dialog: Dialog, v: View) {
                                this@DownloadingActivity.finish()
                            }

                            override fun onCancelClick(dialog: Dialog, v: View) {
                            }

                        }
                    )
                }

            } else if (  "done" == secondParInt) {
                setDownProgress(80)
                runOnUiThread {
                    findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                    findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
                }
                // The counter restarts before GET_eSIM_PROFILE, so the two replies that follow can
                // bring it to exactly 2 and trigger the enable.
                requestESimProfileNum = 0
                BluetoothRtlManager.getInstance()?.write(
                    "GET_eSIM_PROFILE",
                    BluetoothApiUtils.getESimProfileStr(), this@DownloadingActivity
                )
            } else {
                // Posts the reply's HttpReq. Its response then writes HANDLE_NOTIFICATION with
                // requestFlag LOOP_BOUND_PROFILE_PACKAGE.
                loopHandleNotificationPackagePost(it)
            }


        })

        //handleNotification返回的HttpProxyCmd，按requestFlag分别处理
        BluetoothRtlManager.getInstance()?.handleNotification?.observe(this, Observer {
            // The same handleNotification LiveData serves several steps, so the branch is chosen
            // by requestFlag rather than by the payload.
            LogUtils.i("DownloadingTAG", it)
            val secondParInt = JsonUtils.getString(it, "HttpProxyCmd")
            LogUtils.i("DownloadingTAG", secondParInt)
            // For GET_BOUND_PROFILE_PACKAGE, "done" reads the installed profile and any other
            // value counts as failure.
            if (requestFlag == "GET_BOUND_PROFILE_PACKAGE") {
                if (secondParInt.equals("done")) {
                    setDownProgress(80)
                    runOnUiThread {
                        findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                        findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
                    }
                    requestESimProfileNum = 0
                    BluetoothRtlManager.getInstance()?.write(
                        "GET_eSIM_PROFILE",
                        BluetoothApiUtils.getESimProfileStr(), this@DownloadingActivity
                    )
                } else {
                    runOnUiThread {
                        DialogUtils.getInstance()?.showTipDialog(this,
                            this.getString(R.string.eSIM_installation_failed_title),
                            if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                                R.string.eSIM_installation_update_failed_des
                            ),
                            this.getString(R.string.OK),
                            null, object : DialogImpl {
                                override fun onOkClick(dialog: Dialog, v: View) {
                                    this@DownloadingActivity.finish()
                                }

                                override fun onCancelClick(dialog: Dialog, v: View) {
                                }

                            }
                        )
                    }

                }
            } else if (requestFlag == "LOOP_BOUND_PROFILE_PACKAGE") {
                // For LOOP_BOUND_PROFILE_PACKAGE, the when below matches four HttpProxyCmd values.
                // Any other value, including an empty one, does nothing further, and the flow
                // waits.
                runOnUiThread {
                    findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                    findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
                }
                val fourthParInt = JsonUtils.getString(it, "HttpProxyCmd")
                when (fourthParInt) {
                    "initiateAuthentication" -> {
                        LogUtils.i("DownloadingTAG", "开始getBoundProfilePackage")
                        // An initiateAuthentication reply is posted with BoundPackageInitCallback,
                        // which handles the server's answer.
                        val httpMethod = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Request-Line")?.getString("Request-URI")
                        val secondPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Header")?.getString("Host")
                        LogUtils.i("DownloadingTAG", "https://" + secondPar + httpMethod)
                        val thirdPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Body")
                        LogUtils.i("DownloadingTAG", "Body")
                        LogUtils.i("DownloadingTAG", thirdPar?.toString())
                        val url = "https://" + secondPar + httpMethod
                        val json = thirdPar?.toString() ?: ""
                        HttpRequest.okhttpPost(
                            url, json, BoundPackageInitCallback(this)
                        )
                        return@Observer
                    }
                    "done" -> {
                        // Same move to GET_eSIM_PROFILE as the other "done" branches, but without
                        // setting the progress to 80.
                        runOnUiThread {
                            findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                            findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
                        }
                        requestESimProfileNum = 0
                        BluetoothRtlManager.getInstance()?.write(
                            "GET_eSIM_PROFILE",
                            BluetoothApiUtils.getESimProfileStr(), this@DownloadingActivity
                        )
                        return@Observer
                    }
                    "fail" -> {
                        runOnUiThread {
                            DialogUtils.getInstance()?.showTipDialog(this,
                                this.getString(R.string.eSIM_installation_failed_title),
                                if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                    this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                                    R.string.eSIM_installation_update_failed_des
                                ),
                                this.getString(R.string.OK),
                                null, object : DialogImpl {
                                    override fun onOkClick(dialog: Dialog, v: View) {
                                        this@DownloadingActivity.finish()
                                    }

                                    override fun onCancelClick(dialog: Dialog, v: View) {
                                    }

                                }
                            )
                        }
                        return@Observer
                    }
                    "handleNotification" -> {
                        // Another round: the response handler writes HANDLE_NOTIFICATION again and
                        // keeps requestFlag at LOOP_BOUND_PROFILE_PACKAGE, so the loop continues
                        // until "done" or "fail" arrives.
                        loopHandleNotificationPackagePost(it)
                        return@Observer
                    }
                }

            } else if (requestFlag == "ENABLE_eSIM_PROFILE") {
                // For ENABLE_eSIM_PROFILE, "done" completes the whole flow, and any other value is
                // reported as failure.
                if (secondParInt.equals("done")) {
                    setDownProgress(100)
                    runOnUiThread {
                        findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                        findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
                    }
                    // The manager's values are cleared before leaving, so a later
                    // DownloadingActivity does not receive this session's replies on start.
                    resetLiveData()
                    startActivity<ESimConnectSuccessActivity>()
                    finish()
                } else {
                    runOnUiThread {
                        DialogUtils.getInstance()?.showTipDialog(this,
                            this.getString(R.string.eSIM_installation_failed_title),
                            if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                                R.string.eSIM_installation_update_failed_des
                            ),
                            this.getString(R.string.OK),
                            null, object : DialogImpl {
                                override fun onOkClick(dialog: Dialog, v: View) {
                                    this@DownloadingActivity.finish()
                                }

                                override fun onCancelClick(dialog: Dialog, v: View) {
                                }

                            }
                        )
                    }

                }
            } else if (requestFlag == "LOOP_eSIM_PROFILE") {
                // For LOOP_eSIM_PROFILE, both initiateAuthentication and done carry an HttpReq to
                // post. They differ only in the callback, EnableAuthPostCallback or
                // EnableDonePostCallback, that handles the answer. Unmatched values do nothing.
                val fourthParInt = JsonUtils.getString(it, "HttpProxyCmd")
                when (fourthParInt) {
                    "initiateAuthentication" -> {
                        LogUtils.i("DownloadingTAG", "开始下载")
                        val httpMethod = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Request-Line")?.getString("Request-URI")
                        val secondPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Header")?.getString("Host")
                        val thirdPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Body")
                        val url = "https://" + secondPar + httpMethod
                        val json = thirdPar?.toString() ?: ""
                        HttpRequest.okhttpPost(
                            url, json, EnableAuthPostCallback(this)
                        )
                        return@Observer
                    }
                    "done" -> {
                        LogUtils.i("DownloadingTAG", "开始下载")
                        val httpMethod = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Request-Line")?.getString("Request-URI")
                        val secondPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Header")?.getString("Host")
                        val thirdPar = JsonUtils.getJSONObject(it, "HttpReq", null)
                            ?.getJSONObject("Body")
                        val url = "https://" + secondPar + httpMethod
                        val json = thirdPar?.toString() ?: ""
                        HttpRequest.okhttpPost(
                            url, json, EnableDonePostCallback(this)
                        )
                        return@Observer
                    }
                    "fail" -> {
                        runOnUiThread {
                            DialogUtils.getInstance()?.showTipDialog(this,
                                this.getString(R.string.eSIM_installation_failed_title),
                                if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                    this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                                    R.string.eSIM_installation_update_failed_des
                                ),
                                this.getString(R.string.OK),
                                null, object : DialogImpl {
                                    override fun onOkClick(dialog: Dialog, v: View) {
                                        this@DownloadingActivity.finish()
                                    }

                                    override fun onCancelClick(dialog: Dialog, v: View) {
                                    }

                                }
                            )
                        }
                        return@Observer
                    }
                    "handleNotification" -> {
                        // Repeats the notification round, with requestFlag staying
                        // LOOP_eSIM_PROFILE.
                        loopHandleNotificationESimPost(it)
                        return@Observer
                    }
                }
            }

        })
        //处理获取到的ESim条目
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData?.observe(this, Observer {
            // Trace: the first profile reply makes the count 1 and nothing is sent. The second
            // makes it 2, and with a stored ICCID the enable is written. A third makes it 3 and
            // sends nothing more.
            requestESimProfileNum += 1
            // Stores the ICCID of the last entry in the returned list. It becomes null when the
            // list, Result or data is absent.
            PrefUtils.put("ICCID", it?.Result?.data?.lastOrNull()?.ICCID)
            if (PrefUtils.get("ICCID", "") != "" && requestESimProfileNum == 2) {
                BluetoothRtlManager.getInstance()?.writeSpilt(
                    "ENABLE_eSIM_PROFILE",
                    BluetoothApiUtils.enableESimProfile(
                        "2",
                        PrefUtils.get("ICCID", "")
                    )
                    , this@DownloadingActivity
                )
            }
        })
        //处理获取到的ESim条目
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData?.observe(this, Observer {
            requestESimProfileNum += 1
            // The single-profile reply stores its own ICCID and then applies the same count-of-2
            // rule as the list reply.
            PrefUtils.put("ICCID", it?.Result?.ICCID)
            if (PrefUtils.get("ICCID", "") != "" && requestESimProfileNum == 2) {
                BluetoothRtlManager.getInstance()?.writeSpilt(
                    "ENABLE_eSIM_PROFILE",
                    BluetoothApiUtils.enableESimProfile(
                        "2",
                        PrefUtils.get("ICCID", "")
                    )
                    , this@DownloadingActivity
                )
            }
        })
        //获取ESim条目出错
        BluetoothRtlManager.getInstance()?.profileListItemLiveData?.observe(this, Observer {
            // An error reply still adds to the count but clears the ICCID. The non-empty ICCID
            // check in the other observers then blocks the enable even if the count reaches 2.
            requestESimProfileNum += 1
            PrefUtils.put("ICCID", "")
            runOnUiThread {
                DialogUtils.getInstance()?.showTipDialog(this,
                    this.getString(R.string.eSIM_installation_failed_title),
                    if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                        this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                        R.string.eSIM_installation_update_failed_des
                    ),
                    this.getString(R.string.OK),
                    null, object : DialogImpl {
                        override fun onOkClick(dialog: Dialog, v: View) {
                            this@DownloadingActivity.finish()
                        }

                        override fun onCancelClick(dialog: Dialog, v: View) {
                        }

                    }
                )
            }

        })
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData?.observe(this, Observer {
            // Only payloads containing HttpProxyCmd are counted. This reply saves no ICCID and
            // depends on one already stored.
            if (it != null && it.contains("HttpProxyCmd")) {
                requestESimProfileNum += 1
                if (PrefUtils.get("ICCID", "") != "" && requestESimProfileNum == 2) {
                    // Both enable counters restart here, just before the enable command, so the
                    // enableHandleNotification observer can decide on its second reply.
                    requestEnableNum = 0
                    requestHttpStr = ""
                    BluetoothRtlManager.getInstance()?.writeSpilt(
                        "ENABLE_eSIM_PROFILE",
                        BluetoothApiUtils.enableESimProfile(
                            "2",
                            PrefUtils.get("ICCID", "")
                        )
                        , this@DownloadingActivity
                    )
                }
            }
        })

        //dopostenablehandleNotification returns
        BluetoothRtlManager.getInstance()?.enableHandleNotification?.observe(this, Observer {
            // Trace: a first reply with HttpProxyCmd "handleNotification" makes the count 1 and
            // stores the whole payload. A second reply with "done" makes it 2 and stores "done",
            // which leads to success.
            requestEnableNum += 1
            val enableStr = JsonUtils.getString(it, "HttpProxyCmd")
            LogUtils.i(  enableStr)
                // A reply with an empty HttpProxyCmd keeps the earlier stored value but still adds
                // to the count.
                if (enableStr.isNotEmpty()) {
                    requestHttpStr =

                        if (enableStr=="done"||enableStr=="fail"){
                            LogUtils.i("获取ESimProfile, 得到HttpProxyCmd为Done or Fail")
                            enableStr
                        }else {
                            it
                        }
                }
            LogUtils.i(  requestEnableNum)
            LogUtils.i( requestHttpStr)
                // The decision runs only when the count is exactly 2. Replies after that are
                // counted but ignored until the next enable resets the counter.
                if (requestEnableNum ==2) {
                    if (TextUtils.equals(  requestHttpStr, "done")) {
                        setDownProgress(100)
                        runOnUiThread {
                            findViewById<TextView>(R.id.download_tv_title).text=   getString(R.string.updating)
                            findViewById<TextView>(R.id.tv_content).text= getString(R.string.update_not_exit)
                        }
                        resetLiveData()
                        startActivity<ESimConnectSuccessActivity>()
                        finish()
                    } else if (TextUtils.equals(  requestHttpStr, "fail")){
                        // No runOnUiThread is needed here, because LiveData observers already run
                        // on the main thread.
                        DialogUtils.getInstance()?.showTipDialog(this,
                            this.getString(R.string.eSIM_installation_failed_title),
                            if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                this.getString(R.string.eSIM_installation_failed_des) else this.getString(
                                R.string.eSIM_installation_update_failed_des
                            ),
                            this.getString(R.string.OK),
                            null, object : DialogImpl {
                                override fun onOkClick(dialog: Dialog, v: View) {
                                    this@DownloadingActivity.finish()
                                }

                                override fun onCancelClick(dialog: Dialog, v: View) {
                                }

                            }
                        )
                    }
                    else {
                        // Neither "done" nor "fail" means the stored payload is a further request,
                        // so it is posted through the enable path.
                        doEnableESimProfilePost(requestHttpStr)
                    }

            }
        })
    }

    /**
     * Posts the HttpReq in a reply to the server. On any response it writes a HANDLE_NOTIFICATION
     * command tagged LOOP_eSIM_PROFILE, so the device's answer lands in the LOOP_eSIM_PROFILE
     * branch of the handleNotification observer.
     */
    @Throws(JSONException::class)
    private fun loopHandleNotificationESimPost(requestHttpStr: String) {
        // The JSONException declared above comes from these org.json calls when Request-Line,
        // Header, Request-URI or Host is missing.
        val httpMethod = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Request-Line")?.getString("Request-URI")
        val secondPar = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Header")?.getString("Host")
        LogUtils.i("DownloadingTAG", "https://" + secondPar + httpMethod)
        val thirdPar = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Body")
        val url = "https://" + secondPar + httpMethod
        val json = thirdPar?.toString() ?: ""
        HttpRequest.okhttpPost(
            url, json, object : Callback {
                // Only a transport failure reaches here. The OkHttp callback can run off the main
                // thread, so the dialog is posted to the UI thread.
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.i("DownloadingTAG", e.toString())
                    runOnUiThread {
                        DialogUtils.getInstance()?.showTipDialog(this@DownloadingActivity,
                            this@DownloadingActivity.getString(R.string.eSIM_installation_failed_title),
                            if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                this@DownloadingActivity.getString(R.string.eSIM_installation_failed_des) else this@DownloadingActivity.getString(
                                R.string.eSIM_installation_update_failed_des
                            ),
                            this@DownloadingActivity.getString(R.string.OK),
                            null, object : DialogImpl {
                                override fun onOkClick(dialog: Dialog, v: View) {
                                    this@DownloadingActivity.finish()
                                }

                                override fun onCancelClick(dialog: Dialog, v: View) {
                                }

                            }
                        )
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read once here on the callback thread, since OkHttp's string()
                    // consumes it. The result is then shared by the UI block and the failure check
                    // below.
                    val responseStr = response.body?.string()
                    // 获得到Response后，requestFlag = "LOOP_eSIM_PROFILE"，
                    // 然后执行  write handleNotification{"HttpProxyCmd":"handleNotification","HttpResp":""}
                    runOnUiThread {
                        LogUtils.i("DownloadingTAG", responseStr)
                        runOnUiThread {
                            findViewById<TextView>(R.id.download_tv_title).text=   this@DownloadingActivity.getString(R.string.updating)
                            findViewById<TextView>(R.id.tv_content).text= this@DownloadingActivity.getString(R.string.update_not_exit)
                        }
                        val httpResp = StringBuffer("")
                        // The device always receives this fixed command with an empty HttpResp;
                        // the server's answer is only logged.
                        httpResp.append("{\"HttpProxyCmd\":\"handleNotification\",\"HttpResp\":\"\"}")
                        LogUtils.i("DownloadingTAG", httpResp.toString())

                        // The flag is set before the write so the device's answer is routed to the
                        // LOOP_eSIM_PROFILE branch.
                        requestFlag = "LOOP_eSIM_PROFILE"
                        BluetoothRtlManager.getInstance()?.writeSpilt(
                            "HANDLE_NOTIFICATION",
                            BluetoothApiUtils.handleNotification(httpResp.toString())
                            , this@DownloadingActivity
                        )
                    }

                    // This runs alongside the write above, not instead of it. A body containing
                    // the exact text "status":"Failed", with no spaces, shows the failure dialog
                    // even though the command has already been sent.
                    if (responseStr != null && responseStr.contains("\"status\":\"Failed\"")) {
                        runOnUiThread {
                            DialogUtils.getInstance()?.showTipDialog(this@DownloadingActivity,
                                this@DownloadingActivity.getString(R.string.eSIM_installation_failed_title),
                                if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                    this@DownloadingActivity.getString(R.string.eSIM_installation_failed_des) else this@DownloadingActivity.getString(
                                    R.string.eSIM_installation_update_failed_des
                                ),
                                this@DownloadingActivity.getString(R.string.OK),
                                null, object : DialogImpl {
                                    override fun onOkClick(dialog: Dialog, v: View) {
                                        this@DownloadingActivity.finish()
                                    }

                                    override fun onCancelClick(dialog: Dialog, v: View) {
                                    }

                                }
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * Works like loopHandleNotificationESimPost, but tags the follow-up HANDLE_NOTIFICATION with
     * LOOP_BOUND_PROFILE_PACKAGE, so answers return to the bound-package branch.
     */
    private fun loopHandleNotificationPackagePost(requestHttpStr: String) {
        LogUtils.i("DownloadingTAG", "开始getBoundProfilePackage")
        val httpMethod = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Request-Line")?.getString("Request-URI")
        val secondPar = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Header")?.getString("Host")
        LogUtils.i("DownloadingTAG", "https://" + secondPar + httpMethod)
        val thirdPar = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Body")
        LogUtils.i("DownloadingTAG", "Body")
        LogUtils.i("DownloadingTAG", thirdPar?.toString())
        val url = "https://" + secondPar + httpMethod
        val json = thirdPar?.toString() ?: ""
        HttpRequest.okhttpPost(
            url, json, object : Callback {
                // A network error ends the step with the failure dialog on the UI thread; no
                // command is sent to the device.
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.i("DownloadingTAG", e.toString())
                    runOnUiThread {
                        DialogUtils.getInstance()?.showTipDialog(this@DownloadingActivity,
                            this@DownloadingActivity.getString(R.string.eSIM_installation_failed_title),
                            if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                this@DownloadingActivity.getString(R.string.eSIM_installation_failed_des) else this@DownloadingActivity.getString(
                                R.string.eSIM_installation_update_failed_des
                            ),
                            this@DownloadingActivity.getString(R.string.OK),
                            null, object : DialogImpl {
                                override fun onOkClick(dialog: Dialog, v: View) {
                                    this@DownloadingActivity.finish()
                                }

                                override fun onCancelClick(dialog: Dialog, v: View) {
                                }

                            }
                        )
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read once on the callback thread for both the UI block and the
                    // failure check.
                    val responseStr = response.body?.string()
                    LogUtils.i("DownloadingTAG", response.toString())
                    // 获得到Response后，requestFlag = "LOOP_BOUND_PROFILE_PACKAGE"，
                    // 然后执行  write handleNotification{"HttpProxyCmd":"handleNotification","HttpResp":""}
                    runOnUiThread {
                        runOnUiThread {
                            findViewById<TextView>(R.id.download_tv_title).text=   this@DownloadingActivity.getString(R.string.updating)
                            findViewById<TextView>(R.id.tv_content).text= this@DownloadingActivity.getString(R.string.update_not_exit)
                        }
                        LogUtils.i("DownloadingTAG", responseStr)
                        val httpResp = StringBuffer("")
                        httpResp.append("{\"HttpProxyCmd\":\"handleNotification\",\"HttpResp\":\"\"}")
                        LogUtils.i("DownloadingTAG", httpResp.toString())

                        // Set before writing, so the handleNotification observer reads the answer
                        // as part of the bound-package loop.
                        requestFlag = "LOOP_BOUND_PROFILE_PACKAGE"
                        BluetoothRtlManager.getInstance()?.writeSpilt(
                            "HANDLE_NOTIFICATION",
                            BluetoothApiUtils.handleNotification(httpResp.toString())
                            , this@DownloadingActivity
                        )
                    }

                    // Checked independently of the write above, so the device can be notified and
                    // the dialog shown together.
                    if (responseStr != null && responseStr.contains("\"status\":\"Failed\"")) {
                        runOnUiThread {
                            DialogUtils.getInstance()?.showTipDialog(this@DownloadingActivity,
                                this@DownloadingActivity.getString(R.string.eSIM_installation_failed_title),
                                if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                    this@DownloadingActivity.getString(R.string.eSIM_installation_failed_des) else this@DownloadingActivity.getString(
                                    R.string.eSIM_installation_update_failed_des
                                ),
                                this@DownloadingActivity.getString(R.string.OK),
                                null, object : DialogImpl {
                                    override fun onOkClick(dialog: Dialog, v: View) {
                                        this@DownloadingActivity.finish()
                                    }

                                    override fun onCancelClick(dialog: Dialog, v: View) {
                                    }

                                }
                            )
                        }

                    }
                }
            }
        )
    }


    /**
     * The final enable step: it sets the bar to 85, posts the HttpReq, and on a response sets 90
     * and writes HANDLE_NOTIFICATION tagged ENABLE_eSIM_PROFILE. A "done" answer then leads to 100
     * and the success screen.
     */
    private fun doEnableESimProfilePost(requestHttpStr: String) {
        setDownProgress(85)
        val httpMethod = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Request-Line")?.getString("Request-URI")
        val secondPar = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Header")?.getString("Host")
        LogUtils.i("DownloadingTAG", "https://" + secondPar + httpMethod)
        val thirdPar = JsonUtils.getJSONObject(requestHttpStr, "HttpReq", null)
            ?.getJSONObject("Body")
        val url = "https://" + secondPar + httpMethod
        val json = thirdPar?.toString() ?: ""
        HttpRequest.okhttpPost(
            url, json, object : Callback {
                // A transport failure shows the dialog; the device receives no further command.
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.i("DownloadingTAG", e.toString())
                    runOnUiThread {
                        DialogUtils.getInstance()?.showTipDialog(this@DownloadingActivity,
                            this@DownloadingActivity.getString(R.string.eSIM_installation_failed_title),
                            if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                this@DownloadingActivity.getString(R.string.eSIM_installation_failed_des) else this@DownloadingActivity.getString(
                                R.string.eSIM_installation_update_failed_des
                            ),
                            this@DownloadingActivity.getString(R.string.OK),
                            null, object : DialogImpl {
                                override fun onOkClick(dialog: Dialog, v: View) {
                                    this@DownloadingActivity.finish()
                                }

                                override fun onCancelClick(dialog: Dialog, v: View) {
                                }

                            }
                        )
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read off the main thread before the UI work, since it can only
                    // be consumed once.
                    val responseStr = response.body?.string()
                    runOnUiThread {
                        LogUtils.i("DownloadingTAG", responseStr)
                        setDownProgress(90)
                        runOnUiThread {
                            findViewById<TextView>(R.id.download_tv_title).text=   this@DownloadingActivity.getString(R.string.updating)
                            findViewById<TextView>(R.id.tv_content).text= this@DownloadingActivity.getString(R.string.update_not_exit)
                        }
                        val httpResp = StringBuffer("")
                        httpResp.append("{\"HttpProxyCmd\":\"handleNotification\",\"HttpResp\":\"\"}")
                        LogUtils.i("DownloadingTAG", httpResp.toString())
                        // The flag is set before writing, so the ENABLE_eSIM_PROFILE branch
                        // handles the reply.
                        requestFlag = "ENABLE_eSIM_PROFILE"
                        BluetoothRtlManager.getInstance()?.writeSpilt(
                            "HANDLE_NOTIFICATION",
                            BluetoothApiUtils.handleNotification(httpResp.toString())
                            , this@DownloadingActivity
                        )
                    }

                    // A "status":"Failed" body shows the dialog in addition to the notification
                    // already written.
                    if (responseStr != null && responseStr.contains("\"status\":\"Failed\"")) {
                        runOnUiThread {
                            DialogUtils.getInstance()?.showTipDialog(this@DownloadingActivity,
                                this@DownloadingActivity.getString(R.string.eSIM_installation_failed_title),
                                if (findViewById<TextView>(R.id.tv_content).text == "Downloading...")
                                    this@DownloadingActivity.getString(R.string.eSIM_installation_failed_des) else this@DownloadingActivity.getString(
                                    R.string.eSIM_installation_update_failed_des
                                ),
                                this@DownloadingActivity.getString(R.string.OK),
                                null, object : DialogImpl {
                                    override fun onOkClick(dialog: Dialog, v: View) {
                                        this@DownloadingActivity.finish()
                                    }

                                    override fun onCancelClick(dialog: Dialog, v: View) {
                                    }

                                }
                            )
                        }

                    }
                }
            }
        )
    }

    /**
     * Replaces each manager LiveData with a new, empty instance. Observers here stay attached to
     * the old instances, so later replies stored in the new fields no longer reach this activity,
     * and a new observer starts with no replayed value.
     */
    fun resetLiveData() {
        BluetoothRtlManager.getInstance()?.downloadStr = MutableLiveData()
        BluetoothRtlManager.getInstance()?.initAuthentication = MutableLiveData()
        BluetoothRtlManager.getInstance()?.authenticateClient = MutableLiveData()
        BluetoothRtlManager.getInstance()?.getBoundProfilePackage = MutableLiveData()
        BluetoothRtlManager.getInstance()?.handleNotification = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.profileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.enableHandleNotification = MutableLiveData()
    }

    /**
     * Repeats the reset for every exit route, including the dialog's OK, the back button and the
     * success path that already reset.
     */
    override fun onDestroy() { //reset livedata
        super.onDestroy()
        BluetoothRtlManager.getInstance()?.downloadStr = MutableLiveData()
        BluetoothRtlManager.getInstance()?.initAuthentication = MutableLiveData()
        BluetoothRtlManager.getInstance()?.authenticateClient = MutableLiveData()
        BluetoothRtlManager.getInstance()?.getBoundProfilePackage = MutableLiveData()
        BluetoothRtlManager.getInstance()?.handleNotification = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.profileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.enableHandleNotification = MutableLiveData()
    }

    /**
     * Updates the bar and its label together, for example 65 sets the bar to 65 and shows "65%".
     * It touches views, so it must run on the main thread, which is why the response handlers call
     * it inside runOnUiThread.
     */
    fun setDownProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.download_progress).progress = progress
        findViewById<TextView>(R.id.tv_download_progress).text = "$progress%"
    }

}
