/*
 * Shows the live state of a device connected over Bluetooth. It sends LTE status and throughput
 * queries through BluetoothRtlManager and draws each reply, delivered by LiveData, into the
 * signal, operator, SIM, online and speed views. init wires pull-to-refresh, the drawer toolbar
 * and the tap handlers, then starts a 10-second throughput poll that the isPolling flag gates;
 * onResume and the refresh gesture ask for LTE status. The LTE status reply sets shared fields
 * (lteStatusItem, simErrorStatus, isNoService) and the txt_status label, which the throughput
 * drawing and the tap handlers read later. Taps on feature tiles check the SIM state before
 * opening a page, and a bottom sheet offers factory reset and removal of the device.
 */
package com.evderel.ct_android.page.dashboard

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.LteStatusItem
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.launcher.SplashActivity
import com.evderel.ct_android.page.dashboard.about.AboutActivity
import com.evderel.ct_android.page.device_information.DeviceInfoActivity
import com.evderel.ct_android.page.internet_information.InternetInfoActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.network_settings.NetworkSettingsActivity
import com.evderel.ct_android.page.pin.DbEnterPinActivity
import com.evderel.ct_android.page.rsrp.RadioDataTActivity
import com.evderel.ct_android.page.simInfo.SimInfoActivity
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.evderel.ct_android.widget.ResetProgressBar
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_buger_menu.*

import org.jetbrains.anko.startActivity

/**
 * is dashboard page
 */
class DashboardActivity : BaseActivity() {
    /**
     * The last LTE status reply whose Status matched the ok string. The throughput handler reads
     * its sim_status and tech_status, and the radio data tile reads tech_status. It stays null
     * until the first such reply arrives.
     */
    private var lteStatusItem: LteStatusItem? = null
    /**
     * Created on the first successful factory reset reply and reused after that.
     */
    private var countDownProgressBar: ResetProgressBar? = null

    /**
     * Request code for DbEnterPinActivity. onActivityResult flips the SIM switch only when this
     * code comes back with RESULT_OK.
     */
    val REQUEST_CODE = 111
    /**
     * A tap on liner_switch_layout sets this to 1, and the refresh, resume and no-service requests
     * set it to 0. The LTE status handler reads it to decide whether to run the switch-tap flow,
     * and resets it to 0 after an ok reply that it handles without an exception.
     */
    private var clickPosition = 0
    private var isSimPinEnabled = false
    /**
     * Error label from the last ok LTE status reply: "No SIM", "SIM Error", "Invalid SIM", "SIM
     * Card Locked" or empty. Before the first reply it is null, so tile taps skip the error dialog
     * and fall through to the SIM_STATUS preference check.
     */
    private var simErrorStatus: String? = null
    /**
     * True when the last LTE status reply reported "No Service". While it is true, each throughput
     * reply triggers one more LTE status request.
     */
    private var isNoService: Boolean = false
    /**
     * onStop clears this and onResume sets it. The interval started in init keeps ticking, but it
     * sends nothing while this is false.
     */
    private var isPolling: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_buger_menu
    }

    @SuppressLint("CheckResult")
    override fun init(savedInstanceState: Bundle?) {
        // These application-wide flags are set on entry. The logout, factory reset and removal
        // paths clear isNeedShowOduNotFound before they leave this screen.
        OduApplication.isLogin = true
        OduApplication.isNeedShowOduNotFound = true

        // The listeners are wired before polling starts. The first throughput request goes out
        // only after one full 10-second period, because interval waits one period before its first
        // emission. The first LTE status request comes from onResume.
        initSwipeRefresh()
        initToolbar()
        initClick()
        //每隔10秒执行
        Observable.interval(10000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Ticks that arrive while the activity is stopped are dropped, not queued. Each
                // accepted tick writes the throughput query and passes this activity to the
                // manager.
                if (!isPolling) return@subscribe
                BluetoothRtlManager.getInstance()?.write(
                    "THROUGHPUT_INFORMATION",
                    BluetoothApiUtils.getThroughputInfo(),
                    this
                )
            }
    }


    /**
     * Registers four reply handlers on the manager's LiveData, with this activity as lifecycle
     * owner. onDestroy replaces those LiveData objects with fresh ones.
     */
    override fun dataObserver() {
        BluetoothRtlManager.getInstance()?.throughputInfoItemLiveData?.observe(this, Observer {
            // The pull-to-refresh spinner is stopped here, on a throughput reply, and not in the
            // LTE status handler that the refresh gesture feeds. After a pull, the spinner keeps
            // turning until the next throughput reply arrives.
            swipe_refresh.isRefreshing = false
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                LogUtils.i(GsonUtils.toJson(it))
                val downLoad = convert(it.Result.down)
                val upLoad = convert(it.Result.up)

                if (downLoad.value == null || downLoad.value == "" || downLoad.value == "0") {
                    downLoad.value = "000.0"
                }

                if (upLoad.value == null || upLoad.value == "" || upLoad.value == "0") {
                    upLoad.value = "000.0"
                }

                // The four-argument overload receives the raw down and up strings and converts
                // them itself. The SIM code and technology come from the cached lteStatusItem.
                // Until an ok status reply has arrived both are null, and a null SIM code routes
                // to that overload's default branch.
                updateThroughput(
                    it.Result.down,
                    it.Result.up,
                    lteStatusItem?.Result?.sim_status,
                    lteStatusItem?.Result?.tech_status
                )
            }

            // While the last status said No Service, each throughput reply also asks for LTE
            // status again as a plain refresh. A change in service therefore shows within about
            // one poll period.
            if (isNoService) {
                clickPosition = 0
                BluetoothRtlManager.getInstance()?.write(
                    "LTE_STATUS_INFO_DASHBOARD",
                    BluetoothApiUtils.getLteStatusStr(),
                    this
                )
            }
        })

        BluetoothRtlManager.getInstance()?.lteStatusItemDashBoardLiveData?.observe(this, Observer {
            // Loading was shown by getNetData or by the switch tap, and it is hidden for every
            // reply, ok or not.
            hideLoading()
            // Any exception in this block is caught and only logged, which leaves the views partly
            // updated. That includes the null assertion on tech_status below.
            try {
                if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                    // The counts are stored only when neither pin nor puk is "-1".
                    // showSimBlockDialog later reads COUNT_REMAIN_PUK to choose between the unlock
                    // dialog and the PUK-exhausted dialog.
                    if (!TextUtils.equals(it.Result.pin, "-1") && !TextUtils.equals(
                            it.Result.puk,
                            "-1"
                        )
                    ) {
                        PrefUtils.put("COUNT_REMAIN_PIN", it.Result.pin)
                        PrefUtils.put("COUNT_REMAIN_PUK", it.Result.puk)
                    }
                    // Cached before the views change, so the next throughput reply uses this
                    // reply's sim_status and tech_status.
                    lteStatusItem = it
                    // "LTE" becomes "4G" and other values pass through unchanged. Any value
                    // containing "5" is then shown as "5G", and updateConnectType hides the label
                    // for "NULL".
                    val type = when (it.Result.tech_status) {
                        "LTE" -> "4G"
                        else -> it.Result.tech_status
                    }

                    // Convert 5G tech_status to 5G (ex: SA5G -> 5G)
                    updateConnectType(if (it.Result.tech_status!!.contains("5"))
                        "5G"
                    else
                        type
                    )

                    // "NULL" maps to -2 and unknown text maps to 0, and updateSignalLevel hides
                    // the icon for both. "1" to "5" keep their number, so for example "3" gives 3
                    // and shows ic_signal_3.
                    val rssilevel = when (it.Result.signal_level) {
                        "NULL" -> {
                            -2
                        }
                        "1" -> {
                            1
                        }
                        "2" -> {
                            2
                        }
                        "3" -> {
                            3
                        }
                        "4" -> {
                            4
                        }
                        "5" -> {
                            5
                        }
                        else -> {
                            0
                        }
                    }
                    // Called only after the mapping above, so it receives a value in -2..5.
                    updateSignalLevel(rssilevel)
                    updateOperator(it.Result.plmn_name)
                    // Re-enables the controls and removes the layout_dashboard listener. The
                    // locked and blocked cases below then call featureDisable, so only those
                    // replies leave the toolbar, view_up and the throughput area disabled.
                    featureEnable()
                    var simStatus: String? = it.Result.sim_status
                    // The raw code is stored before the cases below rename simStatus. SIM_STATUS
                    // therefore holds, for example, "4", and the tap handlers compare against "4"
                    // to detect a blocked SIM.
                    PrefUtils.put("SIM_STATUS", simStatus)
                    // "off" is the default for codes "1", "8" and any code not listed. Codes 5 to
                    // 7 set "null", which matches neither case in updateSimSwitch, so the switch
                    // keeps its previous state.
                    var simSwitch: String? = "off"
                    val techStatus = it.Result.tech_status
                    isNoService = techStatus == "No Service"
                    var simErrorName: String? = "No SIM"
                    // What each code does: "1" and "2" show the SIM info panel with the switch off
                    // or on. "3" and "4" are locked states that disable features and show the
                    // offline panel with the lock label. "5" to "7" show the offline panel with
                    // their error label. "8" only clears the error. A code not listed leaves
                    // simErrorStatus as the previous reply set it.
                    when (simStatus) {
                        "1" -> {
                            simSwitch = "off"
                            simErrorStatus = ""
                            switchSimInfoOrLteStatus(true)
                        }
                        "2" -> {
                            simSwitch = "on"
                            simErrorStatus = ""
                            switchSimInfoOrLteStatus(true)
                        }
                        "3" -> {
                            simSwitch = "on"
                            simStatus = "SIM Card Locked"
                            simErrorName = "SIM Card Locked"
                            simErrorStatus = "SIM Card Locked"

                            switchSimInfoOrLteStatus(false)
                            // Passes "locked". dashboardOnClickListener reacts only to "simBlock"
                            // or "block" besides the error labels, so with this code a tap on
                            // layout_dashboard matches none of its branches.
                            featureDisable("locked")
                            updateSimStatus(simErrorName)
                        }
                        "4" -> {
                            simSwitch = "on"
                            simStatus = "SIM Card Locked"
                            simErrorName = "SIM Card Locked"
                            simErrorStatus = "SIM Card Locked"

                            // Passes "block", so a later tap on layout_dashboard opens
                            // showSimBlockDialog(false).
                            featureDisable("block")
                            switchSimInfoOrLteStatus(false)
                            updateSimStatus(simErrorName)
                        }
                        "5" -> {
                            simStatus = "No SIM"
                            // "null" matches neither "on" nor "off" in updateSimSwitch, so the
                            // switch is left as it was.
                            simSwitch = "null"
                            simErrorName = "No SIM"
                            simErrorStatus = "No SIM"
                            switchSimInfoOrLteStatus(false)
                            updateSimStatus(simErrorName)
                        }
                        "6" -> {
                            simStatus = "SIM Error"
                            simSwitch = "null"
                            simErrorName = "SIM Error"
                            simErrorStatus = "SIM Error"
                            switchSimInfoOrLteStatus(false)
                            updateSimStatus(simErrorName)
                        }
                        "7" -> {
                            simStatus = "Invalid SIM"
                            simSwitch = "null"
                            simErrorName = "Invalid SIM"
                            simErrorStatus = "Invalid SIM"
                            switchSimInfoOrLteStatus(false)
                            updateSimStatus(simErrorName)
                        }
                        "8" -> {
                            // Clears the error label only. The switch takes the default "off", and
                            // the panels stay as the previous reply left them.
                            simErrorStatus = ""
                        }
                    }

                    // Runs for every code, after the case has chosen the switch value.
                    updateSimSwitch(simSwitch)

                    // The label written here is what the throughput methods compare with "ONLINE"
                    // to choose brown or grey text. Throughput colours therefore follow the latest
                    // status reply, not the throughput reply itself.
                    if (techStatus == "No Service") {
                        // Only codes 3 to 7 rename simStatus, so code "1" is still "1" here. With
                        // code "1" and No Service, both the SIM info panel and the offline panel
                        // are hidden.
                        if (simStatus == "1") {
                            updateOnlineStatus("No Service")
                            mobile_info.visibility = View.GONE
                            layout_offline.visibility = View.GONE
                        } else {
                            updateOnlineStatus("OFFLINE")
                        }
                    } else {
                        updateOnlineStatus("ONLINE")
                    }

                    // Runs only when this reply answers a tap on liner_switch_layout, and it uses
                    // this reply's renamed simStatus. An error label shows a dialog, and a stored
                    // SIM_STATUS of "4" shows the block dialog. Anything else opens the PIN
                    // screen, including locked code "3", whose stored value is "3".
                    if (clickPosition == 1) {
                        if (TextUtils.equals(simStatus, "No SIM")
                            || TextUtils.equals(simStatus, "SIM Error")
                            || TextUtils.equals(simStatus, "Invalid SIM")
                        ){
                                // MODEL defaults to 1. Only 3 picks the eSIM_working strings;
                                // every other value shows the check-SIM dialog, whose message is
                                // the SIM label just written to txt_sim_status.
                                var model: Int? = PrefUtils.get("MODEL", 1)
                                if (model != 3)
                                    DialogUtils.getInstance()
                                        ?.showTipDialog(this,
                                            getString(R.string.Check_ODU_SIM_card),
                                            txt_sim_status.text.toString(),
                                            getString(R.string.OK),
                                            null,
                                            object : DialogImpl {
                                                override fun positiveButton(
                                                    dialog: DialogInterface,
                                                    which: Int
                                                ) {
                                                    dialog.dismiss()
                                                }

                                                override fun negativeButton(
                                                    dialog: DialogInterface,
                                                    which: Int
                                                ) {
                                                    dialog.dismiss()
                                                }

                                            })
                                else
                                    DialogUtils.getInstance()
                                        ?.showTipDialog(this,
                                            getString(R.string.eSIM_working_title),
                                            getString(R.string.eSIM_working_des),
                                            getString(R.string.OK),
                                            null,
                                            object : DialogImpl {
                                                // Only the positive button closes the eSIM dialog
                                                // here; its negative callback is empty.
                                                override fun positiveButton(
                                                    dialog: DialogInterface,
                                                    which: Int
                                                ) {
                                                    dialog.dismiss()
                                                }

                                                override fun negativeButton(
                                                    dialog: DialogInterface,
                                                    which: Int
                                                ) {
                                                }

                                            })
                            }
                        else if (PrefUtils.get("SIM_STATUS", "") == "4") {
                                // true is passed as isClickLock, so an unlock from the dialog
                                // opens the PIN screen marked as a switch tap.
                                showSimBlockDialog(true)
                            }
                         else {

                            Log.i(
                                "Dashboard-TAG",
                                "A - setSimSwitch OnClickListener isSimPinEnabled : " + isSimPinEnabled
                            )
                            // isCheck carries the switch state from before the change.
                            // onActivityResult flips the switch when the PIN screen returns
                            // RESULT_OK.
                            val intent = Intent(this, DbEnterPinActivity::class.java)
                            intent.putExtra("isCheck", sim_switch.isChecked)
                            intent.putExtra("isClickLock", true)
                            startActivityForResult(intent, REQUEST_CODE)
                        }
                    }
                    // Reset so that a later poll, refresh or no-service reply does not repeat the
                    // switch flow. A reply that is not ok skips this reset, so clickPosition stays
                    // 1 until the next ok reply.
                    clickPosition = 0
                } else {
                    hideLoading()
                }
            } catch (e: Exception) {
                // Only the message is logged, so a failure here shows nothing to the user.
                LogUtils.i(e.message)
            }
        })

        // Reply to the logout request sent from the confirm dialog in initClick.
        BluetoothRtlManager.getInstance()?.logoutItemLiveData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.OK))) {
                // 離開APP時不用彈出顯示oduNotFound
                OduApplication.isNeedShowOduNotFound = false
                // On success, the login screen opens with isReconnect false and this activity
                // finishes. On failure, the toast text comes from the first element of Result.
                startActivity<LoginActivity>("isReconnect" to false)
                finish()
            } else {
                ToastUtils.showShort(it.Result!![0].logout)
            }
        })

        // Reply to the FACTORY_RESET request sent from the bottom sheet.
        BluetoothRtlManager.getInstance()?.factoryResetItemLiveData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {

                // Cleared before the countdown appears, as on the logout path.
                OduApplication.isNeedShowOduNotFound = false
                showCountDownProgressBar()
            }
        })

    }

    /**
     * Creates the bar once and shows it unless the activity is finishing or the bar is already
     * showing, so repeated ok replies do not stack dialogs.
     */
    private fun showCountDownProgressBar() {
        if (countDownProgressBar == null) {
            countDownProgressBar = DashboardCountDownProgressBar(this)
        }
        if (!isFinishing && !countDownProgressBar!!.isShowing) {
            if (null != countDownProgressBar) countDownProgressBar!!.show()
        }
    }

    /**
     * Public so that code outside this class can close the bar. It does nothing before the first
     * successful factory reset reply.
     */
    fun hideCountDownProgressBar() {
        if (countDownProgressBar != null && countDownProgressBar != null) {
            countDownProgressBar!!.dismiss()
        }
    }

    /**
     * Shows loading and asks for LTE status as a plain refresh. onResume calls it only while the
     * manager reports a connection.
     */
    private fun getNetData() {
        showLoading()
        clickPosition = 0
        BluetoothRtlManager.getInstance()?.write(
            "LTE_STATUS_INFO_DASHBOARD",
            BluetoothApiUtils.getLteStatusStr(),
            this
        )
    }

    private fun initToolbar() {
        // The navigation icon opens the drawer from the left edge.
        drawerLayout_dashboard.let { drawerLayout ->
            tool_bar?.setNavigationOnClickListener {
                // 點擊時，打開側拉選單
                drawerLayout.openDrawer(Gravity.LEFT)
            }
        }
    }

    private fun initSwipeRefresh() {
        // Three colours cycle in the refresh spinner.
        swipe_refresh.setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark
        )

        // The gesture asks for LTE status only, with clickPosition 0 so that no switch flow runs.
        // The throughput handler stops the spinner.
        swipe_refresh.setOnRefreshListener {
            clickPosition = 0
            BluetoothRtlManager.getInstance()?.write(
                "LTE_STATUS_INFO_DASHBOARD",
                BluetoothApiUtils.getLteStatusStr(),
                this
            )
        }

    }


    @SuppressLint("SetTextI18n")
    private fun initClick() {

        // The switch decision is made in the LTE status handler, not here. This tap sets
        // clickPosition to 1 and fetches fresh status, so dialogs and the PIN screen are chosen
        // from current data rather than the cached simErrorStatus.
        liner_switch_layout.setOnClickListener {
            clickPosition = 1
            showLoading()
            BluetoothRtlManager.getInstance()?.write(
                "LTE_STATUS_INFO_DASHBOARD",
                BluetoothApiUtils.getLteStatusStr(),
                this
            )
        }

        // Each tile checks, in this order: the cached error label from the last status reply, then
        // the stored raw code "4" for a blocked SIM, and only then opens its page. The internet
        // and SIM tiles switch to the eSIM strings when MODEL is 3. The device, radio data and
        // network settings tiles show the check-SIM dialog without a MODEL check.
        layout_internet.click {
            // 無SIM卡，顯示彈窗
            when {
                TextUtils.equals(simErrorStatus, "No SIM")
                        || TextUtils.equals(simErrorStatus, "SIM Error")
                        || TextUtils.equals(simErrorStatus, "Invalid SIM") -> {
                    // MODEL defaults to 1 when it was never stored.
                    var model: Int? = PrefUtils.get("MODEL", 1)
                    if (model != 3)
                        DialogUtils.getInstance()
                            ?.showTipDialog(this,
                                getString(R.string.Check_ODU_SIM_card),
                                getString(R.string.Check_ODU_SIM_card_des),
                                getString(R.string.OK),
                                null,
                                object : DialogImpl {
                                    override fun positiveButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()
                                    }

                                    override fun negativeButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()
                                    }

                                })
                       else
                    DialogUtils.getInstance()
                        ?.showTipDialog(this,
                            getString(R.string.eSIM_working_title),
                            getString(R.string.eSIM_working_des),
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                override fun positiveButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()


                                }

                                override fun negativeButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {

                                }

                            })
                }
                PrefUtils.get("SIM_STATUS", "") == "4" -> {
                    // isClickLock is false here, unlike the switch flow, which passes true.
                    showSimBlockDialog(false)
                }
                else -> {
                    startActivity<InternetInfoActivity>()
                }
            }
        }

        // Same guard order as the internet tile, ending at SimInfoActivity.
        layout_sim.click {
            // 無SIM卡，顯示彈窗
            when {
                TextUtils.equals(simErrorStatus, "No SIM")
                        || TextUtils.equals(simErrorStatus, "SIM Error")
                        || TextUtils.equals(simErrorStatus, "Invalid SIM") -> {
                    var model: Int? = PrefUtils.get("MODEL", 1)
                    if (model != 3)
                        DialogUtils.getInstance()
                            ?.showTipDialog(this,
                                getString(R.string.Check_ODU_SIM_card),
                                getString(R.string.Check_ODU_SIM_card_des),
                                getString(R.string.OK),
                                null,
                                object : DialogImpl {
                                    override fun positiveButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()
                                    }


                                    override fun negativeButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()
                                    }

                                })
                    else
                    DialogUtils.getInstance()
                        ?.showTipDialog(this,
                            getString(R.string.eSIM_working_title),
                            getString(R.string.eSIM_working_des),
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                override fun positiveButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()


                                }

                                override fun negativeButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {

                                }

                            })
                }
                PrefUtils.get("SIM_STATUS", "") == "4" -> {
                    showSimBlockDialog(false)
                }
                else -> {

                    startActivity<SimInfoActivity>()
                }
            }

        }

        // Error labels show the check-SIM dialog with no MODEL check.
        layout_device.click {
            when {
                TextUtils.equals(simErrorStatus, "No SIM")
                        || TextUtils.equals(simErrorStatus, "SIM Error")
                        || TextUtils.equals(simErrorStatus, "Invalid SIM") -> {
                    DialogUtils.getInstance()
                        ?.showTipDialog(this,
                            getString(R.string.Check_ODU_SIM_card),
                            getString(R.string.Check_ODU_SIM_card_des),
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                override fun positiveButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()
                                }

                                override fun negativeButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()
                                }

                            })
                }
                PrefUtils.get("SIM_STATUS", "") == "4" -> {
                    showSimBlockDialog(false)
                }
                else -> {
                    startActivity<DeviceInfoActivity>()
                }
            }
        }

        // Same guard as the device tile. The page is opened only when the SIM is neither in error
        // nor blocked.
        layout_radio_data.click {
            when {
                TextUtils.equals(simErrorStatus, "No SIM")
                        || TextUtils.equals(simErrorStatus, "SIM Error")
                        || TextUtils.equals(simErrorStatus, "Invalid SIM") -> {
                    DialogUtils.getInstance()
                        ?.showTipDialog(this,
                            getString(R.string.Check_ODU_SIM_card),
                            getString(R.string.Check_ODU_SIM_card_des),
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                override fun positiveButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()
                                }

                                override fun negativeButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()
                                }

                            })
                }
                PrefUtils.get("SIM_STATUS", "") == "4" -> {
                    showSimBlockDialog(false)
                }
                else -> {
                    // Passes the last known tech_status, or an empty string when no ok status
                    // reply has arrived yet.
                    val pair = Pair("tech_status", lteStatusItem?.Result?.tech_status.orEmpty())
                    startActivity<RadioDataTActivity>(pair)
                }
            }
        }

        // Same guard as the device tile, ending at NetworkSettingsActivity.
        layout_network_settings.click {
            when {
                TextUtils.equals(simErrorStatus, "No SIM")
                        || TextUtils.equals(simErrorStatus, "SIM Error")
                        || TextUtils.equals(simErrorStatus, "Invalid SIM") -> {
                    DialogUtils.getInstance()
                        ?.showTipDialog(this,
                            getString(R.string.Check_ODU_SIM_card),
                            getString(R.string.Check_ODU_SIM_card_des),
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                override fun positiveButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()
                                }

                                override fun negativeButton(
                                    dialog: DialogInterface,
                                    which: Int
                                ) {
                                    dialog.dismiss()
                                }

                            })
                }
                PrefUtils.get("SIM_STATUS", "") == "4" -> {
                    showSimBlockDialog(false)
                }
                else -> {
                    startActivity<NetworkSettingsActivity>()
                }
            }
        }

        txt_about.click {
            startActivity<AboutActivity>()
        }

        // The cancel listener is empty. Confirming shows loading and sends the logout request, and
        // the logout observer handles the reply.
        txt_logout.click {

            DialogUtils.getInstance()?.twoBtnGeneralDialog(
                this,
                getString(R.string.log_out),
                getString(R.string.to_the_login_screen),
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, id ->

                },
                getString(R.string.log_out),
                DialogInterface.OnClickListener { dialog, id ->
                    showLoading()
                    // AUTHID defaults to an empty string when nothing is stored.
                    val authId = PrefUtils.get("AUTHID", "")  // auth-id
                    BluetoothRtlManager.getInstance()?.write(
                        "LOGOUT",
                        BluetoothApiUtils.getLogoutStr("Logout", authId.toString()),
                        this
                    )
                })
        }

        // Opens the bottom sheet, which is built on first use.
        alert.click {
            showDialog()
        }

        // getAppVersion returns an empty string when the package lookup fails.
        version.text = String.format(resources.getString(R.string.version_name), getAppVersion())
    }

    override fun onResume() {
        super.onResume()
        // 連線中，更新Dashboard頁面
        if (BluetoothRtlManager.getInstance()?.isConnect() == true) {
            // The refresh runs on every resume while connected, so returning from a sub-page
            // redraws the dashboard.
            getNetData()
        }

        // Re-enables the poll. The first send after resuming waits for the next tick of the
        // interval that is already running.
        isPolling = true
    }

    override fun onStop() {
        super.onStop()

        // Stopping only blocks the sends. The interval subscription stays as bindToLifecycle
        // manages it.
        isPolling = false
    }

    /**
     * The choice depends on the stored PUK count. A missing count or "0" shows the PUK-exhausted
     * dialog with OK only. Any other count offers unlock, which opens the PIN screen with the
     * current switch state as isCheck and passes isClickLock through.
     */
    private fun showSimBlockDialog(isClickLock: Boolean) {
        if (TextUtils.equals(PrefUtils.get("COUNT_REMAIN_PUK", "0"), "0")) {
            DialogUtils.getInstance()?.showTipDialog(this,
                getString(R.string.PUK_exhausted),
                getString(R.string.PUK_exhausted_des),
                getString(R.string.OK),
                null,
                object : DialogImpl {
                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()

                    }

                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                    }

                })
        } else {
            DialogUtils.getInstance()?.showTipDialog(this,
                getString(R.string.SIM_is_Locked),
                getString(R.string.sim_block_msg),
                getString(R.string.unlock),
                getString(R.string.cancel),
                object : DialogImpl {
                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        val intent = Intent(this@DashboardActivity, DbEnterPinActivity::class.java)
                        intent.putExtra("isCheck", sim_switch.isChecked)
                        intent.putExtra("isClickLock", isClickLock)
                        startActivityForResult(intent, REQUEST_CODE)
                    }

                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }

                })
        }
    }

    /**
     * get app version
     *
     * @return app version
     */
    private fun getAppVersion(): String {
        // A NameNotFoundException is printed and yields an empty string.
        val versionName: String = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        return versionName
    }

    // 連接類型
    private fun updateConnectType(status: String?) {
        // "NULL" hides the label. Other values only set the text and leave visibility unchanged,
        // so this method does not show a label that was hidden.
        if (status == "NULL") {
            txt_Connection_status.visibility = View.GONE
        } else {
            txt_Connection_status.text = status
        }
    }

    // RSSI
    private fun updateSignalLevel(rssi: Int) {
        // -2 and 0 both hide the icon, and 0 also sets the level-zero image first. Values outside
        // -2..5 change nothing.
        when (rssi) {
            -2 -> {
                img_signal.visibility = View.GONE
            }
            0 -> {
                img_signal.setImageResource(R.mipmap.ic_signal_0)
                img_signal.visibility = View.GONE
            }
            1 -> {
                img_signal.setImageResource(R.mipmap.ic_signal_1)
                img_signal.visibility = View.VISIBLE
            }
            2 -> {
                img_signal.setImageResource(R.mipmap.ic_signal_2)
                img_signal.visibility = View.VISIBLE
            }
            3 -> {
                img_signal.setImageResource(R.mipmap.ic_signal_3)
                img_signal.visibility = View.VISIBLE
            }
            4 -> {
                img_signal.setImageResource(R.mipmap.ic_signal_4)
                img_signal.visibility = View.VISIBLE
            }
            5 -> {
                img_signal.setImageResource(R.mipmap.ic_signal_5)
                img_signal.visibility = View.VISIBLE
            }
        }
    }


    // 電信業者名稱
    private fun updateOperator(status: String?) {
        // The literal text "NULL" means no operator name, and the label is hidden until a name comes.
        if (status == "NULL") {
            txt_operator.visibility = View.GONE
        } else {
            txt_operator.text = status
            txt_operator.visibility = View.VISIBLE
        }
    }

    // 上下載
    private fun updateThroughput(downLoad: Throughput?, upLoad: Throughput?) {
        // Draws converted values. The placeholder "000.0" is shown unchanged, coloured by
        // txt_status, and the unit label is not touched. Any other value is drawn in brown through
        // updateDownLoad or updateUpLoad, which also set the unit and pad the digits.
        Log.i("TAG_throughput", "A - updateThroughput_downLoad :" + downLoad?.value)
        Log.i("TAG_throughput", "A - updateThroughput_upLoadd :" + upLoad?.value)

        if (downLoad?.value == "000.0") {
            txt_down.setText(downLoad?.value)
            if (txt_status.text.toString() == "ONLINE") {
                txt_down.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            } else {
                txt_down.setTextColor(this.resources.getColor(R.color.Grey))
            }
        } else {
            txt_down.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            updateDownLoad(downLoad)
        }

        // Upload follows the same rule as download above.
        if (upLoad?.value == "000.0") {
            txt_up.setText(upLoad?.value)
            if (txt_status.text.toString() == "ONLINE") {
                txt_up.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            } else {
                txt_up.setTextColor(this.resources.getColor(R.color.Grey))
            }
        } else {
            txt_up.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            updateUpLoad(upLoad)
        }
    }

    // 上下載
    private fun updateThroughput(
        downLoad: String?,
        upLoad: String?,
        status: String?,
        techStu: String?
    ) {
        // Routes by SIM code. "2" with No Service writes "000.0" text. Codes "3" to "7" write
        // "n/a". "2" with service, and every other code including null, convert the raw strings.
        // Example: a down value of "1500" becomes 12000 bps, shown as 12.0 Kbps and padded to
        // "012.0".
        Log.i("TAG_throughput", "P - updateThroughput:" + downLoad)
        Log.i("TAG_throughput", "P - updateThroughput:" + upLoad)
        Log.i("TAG_throughput", "P - updateThroughput_status:" + status)
        when (status) {
            "2" -> {
                if (techStu == "No Service") {
                    updateThroughput("000.0", "000.0")
                } else {
                    val downLoadCon = convert(downLoad!!)
                    val upLoadCon = convert(upLoad!!)

                    // Rates below 1000 after conversion leave the value null with unit "bps", and
                    // the null becomes the placeholder here. For example, "100" gives 800 and is
                    // shown as "000.0".
                    if (downLoadCon.value == null || downLoadCon.value == "" || downLoadCon.value == "0") {
                        downLoadCon.value = "000.0"
                    }

                    if (upLoadCon.value == null || upLoadCon.value == "" || upLoadCon.value == "0") {
                        upLoadCon.value = "000.0"
                    }

                    updateThroughput(downLoadCon, upLoadCon)
                    Log.i("TAG_throughput", "P - updateThroughput_downLoad :" + downLoadCon.value)
                    Log.i("TAG_throughput", "P - updateThroughput_upLoadd :" + upLoadCon.value)
                }
            }
            "3" -> {
                // "n/a" goes through the string overload, which sets text and colour but keeps the
                // unit labels from the last numeric reply.
                updateThroughput("n/a", "n/a")
            }
            "4" -> {
                updateThroughput("n/a", "n/a")
            }
            "5" -> {
                updateThroughput("n/a", "n/a")
            }
            "6" -> {
                updateThroughput("n/a", "n/a")
            }
            "7" -> {
                updateThroughput("n/a", "n/a")
            }
            else -> {
                // Also reached when the cached status is null, before any ok LTE status reply.
                val downLoadCon = convert(downLoad!!)
                val upLoadCon = convert(upLoad!!)

                if (downLoadCon.value == null || downLoadCon.value == "" || downLoadCon.value == "0") {
                    downLoadCon.value = "000.0"
                }

                if (upLoadCon.value == null || upLoadCon.value == "" || upLoadCon.value == "0") {
                    upLoadCon.value = "000.0"
                }

                updateThroughput(downLoadCon, upLoadCon)
                Log.i(
                    "TAG_throughput",
                    "P - updateThroughput_downLoad_default :" + downLoadCon.value
                )
                Log.i("TAG_throughput", "P - updateThroughput_upLoadd_default :" + upLoadCon.value)
            }
        }
    }

    // 上下載
    private fun updateThroughput(downLoad: String?, upLoad: String?) {
        // Colour follows the status label written by the LTE status handler: brown for "ONLINE",
        // grey for anything else.
        if (txt_status.text.toString() == "ONLINE") {
            txt_down.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            txt_up.setTextColor(this.resources.getColor(R.color.colorSealBrown))
        } else {
            txt_down.setTextColor(this.resources.getColor(R.color.Grey))
            txt_up.setTextColor(this.resources.getColor(R.color.Grey))
        }
        // Only the values change; down_unit and up_unit keep whatever they last showed.
        txt_down.text = downLoad
        txt_up.text = upLoad
    }

    // 上下載
    private fun updateDownLoad(downLoad: Throughput?) {
        // Sets the unit, then pads the value to five characters. "000.0" is shown as is with the
        // status colour, and five characters are shown as is. Four characters get one leading "0"
        // and three get "00"; the padding is brown when online and grey otherwise, while the
        // digits stay brown. Example: "2.0" becomes "002.0". Other lengths, such as "1000.0",
        // leave the previous text in place.
        Log.i("TAG_throughput", "A - updateDownLoad :" + downLoad?.value)
        down_unit.setText(downLoad?.unit)
        txt_down.setTextColor(this.resources.getColor(R.color.colorSealBrown))
        val str = downLoad?.value

        if (downLoad?.value == "000.0") {
            txt_down.setText(downLoad?.value)
            if (txt_status.text.toString() == "ONLINE") {
                txt_down.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            } else {
                txt_down.setTextColor(this.resources.getColor(R.color.Grey))
            }
        } else if (str != null && str.length == 5) {
            txt_down.setText(str)
        }

        if (str != null && str.length == 4) {
            // Example: "12.5" becomes "012.5", with the span covering index 0 only.
            val spannable = SpannableStringBuilder("0$str")
            val span: ForegroundColorSpan
            if (txt_status.text.toString() == "ONLINE") {
                span = ForegroundColorSpan(this.resources.getColor(R.color.colorSealBrown))
            } else {
                span = ForegroundColorSpan(this.resources.getColor(R.color.Grey))
            }

            spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txt_down.setText(spannable)
        }
        if (str != null && str.length == 3) {
            // The span covers the two added zeros, indices 0 and 1.
            val spannable = SpannableStringBuilder("00$str")
            val span: ForegroundColorSpan
            if (txt_status.text.toString() == "ONLINE") {
                span = ForegroundColorSpan(this.resources.getColor(R.color.colorSealBrown))
            } else {
                span = ForegroundColorSpan(this.resources.getColor(R.color.Grey))
            }
            spannable.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txt_down.setText(spannable)
        }
    }

    // 上下載
    private fun updateUpLoad(upLoad: Throughput?) {
        // Mirrors updateDownLoad for the upload views, with the same padding and colouring.
        Log.i("TAG_throughput", "A - updateUpLoad :" + upLoad?.value)
        up_unit.text = upLoad?.unit
        txt_up.setTextColor(this.resources.getColor(R.color.colorSealBrown))
        val str = upLoad?.value
        if (upLoad?.value == "000.0") {
            txt_up.setText(upLoad?.value)
            if (txt_status.text.toString() == "ONLINE") {
                txt_up.setTextColor(this.resources.getColor(R.color.colorSealBrown))
            } else {
                txt_up.setTextColor(this.resources.getColor(R.color.Grey))
            }
        } else if (str != null && str.length == 5) {
            txt_up.setText(str)
        }

        if (str != null && str.length == 4) {
            val spannable = SpannableStringBuilder("0$str")
            val span: ForegroundColorSpan
            if (txt_status.text.toString() == "ONLINE") {
                span = ForegroundColorSpan(this.resources.getColor(R.color.colorSealBrown))
            } else {
                span = ForegroundColorSpan(this.resources.getColor(R.color.Grey))
            }
            spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txt_up.setText(spannable)
        }

        if (str != null && str.length == 3) {
            val spannable = SpannableStringBuilder("00$str")
            val span: ForegroundColorSpan
            if (txt_status.text.toString() == "ONLINE") {
                span = ForegroundColorSpan(this.resources.getColor(R.color.colorSealBrown))
            } else {
                span = ForegroundColorSpan(this.resources.getColor(R.color.Grey))
            }
            spannable.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txt_up.setText(spannable)
        }
    }

    // sim card 的狀態
    private fun updateSimStatus(status: String?) {
        // Receives the error label chosen by the LTE status handler. The switch-tap dialog shows
        // this text.
        txt_sim_status.text = status
    }

    // 切換 sim card 資訊與離線狀態的顯示
    private fun switchSimInfoOrLteStatus(isSimInfo: Boolean) {
        // Chooses between the SIM info panel and the offline panel. The LTE status handler may
        // hide both afterwards for code "1" with No Service.
        if (isSimInfo) {
            // runing
            mobile_info.visibility = View.VISIBLE
            layout_offline.visibility = View.GONE

        } else {
            // Network status
            mobile_info.visibility = View.GONE
            layout_offline.visibility = View.VISIBLE
        }
    }

    // online offline
    private fun updateOnlineStatus(status: String?) {
        txt_status.text = status
    }

    // sim card switch
    private fun updateSimSwitch(status: String?) {
        // Only "on" and "off" change the switch. Any other value, such as "null", keeps the
        // current state.
        if (status == "on") {
            sim_switch.isChecked = true
        }

        if (status == "off") {
            sim_switch.isChecked = false
        }
    }

    // dashboard點
    @SuppressLint("SetTextI18n")
    private fun dashboardOnClickListener(simStatus: String?) {
        // featureDisable installs this listener and featureEnable removes it on every ok status
        // reply. The cached error label is checked first, then the argument: "simBlock" or "block"
        // opens the block dialog, and any other argument matches no branch.
        layout_dashboard.setOnClickListener {
            when {
                TextUtils.equals(simErrorStatus, "No SIM")
                        || TextUtils.equals(simErrorStatus, "SIM Error")
                        || TextUtils.equals(simErrorStatus, "Invalid SIM") -> {

                    // MODEL 3 picks the eSIM strings, as in the tile handlers.
                    var model: Int? = PrefUtils.get("MODEL", 1)
                    if (model != 3) {
                        DialogUtils.getInstance()
                            ?.showTipDialog(this,
                                getString(R.string.Check_ODU_SIM_card),
                                getString(R.string.Check_ODU_SIM_card_des),
                                getString(R.string.OK),
                                null,
                                object : DialogImpl {
                                    override fun positiveButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()
                                    }


                                    override fun negativeButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()
                                    }

                                })
                    } else {
                        DialogUtils.getInstance()
                            ?.showTipDialog(this,
                                getString(R.string.eSIM_working_title),
                                getString(R.string.eSIM_working_des),
                                getString(R.string.OK),
                                null,
                                object : DialogImpl {
                                    override fun positiveButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {
                                        dialog.dismiss()


                                    }

                                    override fun negativeButton(
                                        dialog: DialogInterface,
                                        which: Int
                                    ) {

                                    }

                                })
                    }
                }
                simStatus == "simBlock" -> {
                    showSimBlockDialog(false)
                }
                simStatus == "block" -> {
                    showSimBlockDialog(false)
                }
            }
        }
    }

    // 功能是否可以用
    private fun featureEnable() {
        // Undoes featureDisable for the toolbar, view_up and layout_throughput, and also enables
        // controls that featureDisable does not turn off. Clearing the layout_dashboard listener
        // drops the one that featureDisable installed.
        tool_bar?.isEnabled = true
        view_up.isEnabled = true
        sim_switch.isEnabled = true
        layout_internet.isEnabled = true
        layout_sim.isEnabled = true
        layout_device.isEnabled = true
        layout_radio_data.isEnabled = true
        layout_throughput.isEnabled = true
        layout_dashboard.setOnClickListener(null)
    }

    private fun featureDisable(status: String) {
        // Only three controls are disabled. The tiles stay enabled and rely on their own SIM
        // checks.
        Log.i("Dashboard-TAG", "A - featureDisable :" + status)
        tool_bar?.isEnabled = false
        view_up.isEnabled = false
        layout_throughput.isEnabled = false
        dashboardOnClickListener(status)
    }

    // throughput unit converter
    private fun convert(rate: String): Throughput {
        val point = 1000
        var downLoad: String?
        var upLoadd: String?
        val throughput = Throughput(null, "bps")
        val doubleRates = (rate.toDouble() * 8)


        if (doubleRates >= point && doubleRates < (point * point)) {
            // Rounding can reach the next scale's threshold. "124999" gives 999992, then 9999.92
            // rounded to 10000, so "1000.0" Kbps, which has six characters and matches no length
            // case in updateDownLoad.
            val temp = ((doubleRates / point) * 10.0).roundToInt() / 10.0
            throughput.value = temp.toString()
            throughput.unit = "Kbps"
        } else if (doubleRates >= (point * point) && doubleRates < (point * point * point)) {
            val temp =
                (((doubleRates.toDouble() / (point * point)) * 10).roundToInt()) / 10.0
            throughput.value = temp.toString()
            throughput.unit = "Mbps"
        } else if (doubleRates >= (point * point * point)) {
            // point cubed is 1,000,000,000, which still fits in an Int.
            val temp =
                (((doubleRates.toDouble() / (point * point * point)) * 10).roundToInt()) / 10.0
            throughput.value = temp.toString()
            throughput.unit = "Gbps"
        }

        downLoad = throughput.value
        upLoadd = throughput.unit

        Log.i("TAG_throughput", "P - convert_downLoad :" + downLoad)
        Log.i("TAG_throughput", "P - convert_upLoadd :" + upLoadd)
        return throughput
    }

    /**
     * A mutable value and unit pair. The value is null until one of the scales applies, and the
     * unit starts as "bps".
     */
    inner class Throughput(var value: String?, var unit: String)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Flips the switch locally without sending a status request. The next status reply
            // sets it again from the device's SIM code.
            sim_switch.isChecked = !sim_switch.isChecked
        }
    }

    override fun onDestroy() {
        // Each LiveData on the shared manager is replaced by a fresh instance. The next screen's
        // dataObserver then registers on objects that hold no earlier value, so LiveData has
        // nothing from this screen to replay to its new observers.
        super.onDestroy()
        // 摧毀當前頁面時，需要清除觀察者模式livedata
        BluetoothRtlManager.getInstance()?.throughputInfoItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.lteStatusItemDashBoardLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.logoutItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.factoryResetItemLiveData = MutableLiveData()
    }

    /**
     * Bottom-sheet dialog built once by initShareDialog and reused on later taps.
     */
    private var mShareDialog: Dialog? = null

    private fun showDialog() {
        if (mShareDialog == null) {
            initShareDialog()
        }
        mShareDialog?.show()
    }

    @SuppressLint("InflateParams")
    private fun initShareDialog() {
        // The sheet is anchored to the bottom, animated with share_animation, and closes on
        // outside touch or back.
        mShareDialog = Dialog(this, R.style.dialog_bottom_full)
        mShareDialog?.setCanceledOnTouchOutside(true)
        mShareDialog?.setCancelable(true)
        val window: Window? = mShareDialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.share_animation)
        val view = View.inflate(this, R.layout.bottom_sheet_dialog, null)

        // Asks for confirmation, then sends FACTORY_RESET with "1". The sheet is dismissed as soon
        // as the confirm dialog appears. The factory reset observer handles the reply and shows
        // the countdown bar.
        view.findViewById<View>(R.id.first_l).setOnClickListener {
            if (mShareDialog?.isShowing() == true) {
                DialogUtils.getInstance()?.twoBtnGeneralDialog(
                    this,
                    getString(R.string.factory_reset),
                    getString(R.string.factory_reset_des),
                    getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, id ->

                    },
                    getString(R.string.reset),
                    DialogInterface.OnClickListener { dialog, id ->
                        showLoading()
                        BluetoothRtlManager.getInstance()?.write(
                            "FACTORY_RESET",
                            BluetoothApiUtils.factoryReset("1"),
                            this
                        )
                    })

                mShareDialog?.dismiss()
            }
        }

        // After confirmation the removal clears the not-found flag and disconnects every BLE
        // device. It then removes the stored MAC_ADDRESS from the IS_INSTALL list, resets MODEL to
        // 0 and AUTHID to empty, finishes all activities and opens SplashActivity. The MAC_ADDRESS
        // preference itself stays stored.
        view.findViewById<View>(R.id.second_l).setOnClickListener {
            if (mShareDialog?.isShowing == true) {
                if (mShareDialog?.isShowing == true) {
                    DialogUtils.getInstance()?.twoBtnGeneralDialog(
                        this,
                        getString(R.string.remove_this_ODU),
                        getString(R.string.remove_this_ODU_des),
                        getString(R.string.cancel),
                        DialogInterface.OnClickListener { dialog, id ->

                        },
                        getString(R.string.remove),
                        DialogInterface.OnClickListener { dialog, id ->
                            OduApplication.isNeedShowOduNotFound = false
                            BleManager.getInstance().disconnectAllDevice()
                            // 清除一鍵安裝訊息
                            var installInfo = ArrayList<String>()
                            // The empty list is the default when IS_INSTALL has never been saved.
                            installInfo = PrefUtils.get("IS_INSTALL", installInfo)
                            if (!TextUtils.isEmpty(PrefUtils.get("MAC_ADDRESS", ""))) {
                                installInfo.remove(PrefUtils.get("MAC_ADDRESS", ""))
                            }
                            PrefUtils.put("MODEL", 0)
                            PrefUtils.put("IS_INSTALL", installInfo)
                            PrefUtils.put("AUTHID", "")

                            AppManager.getAppManager().finishAllActivity()
                            startActivity<SplashActivity>()
                        }

                    )

                    mShareDialog?.dismiss()
                }
                mShareDialog?.dismiss()
            }
        }

        // The content is set before setLayout, so the window spans the full width with a height
        // that wraps the sheet.
        window?.setContentView(view)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
