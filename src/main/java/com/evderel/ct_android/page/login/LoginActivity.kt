/*
 * Runs a login screen for a device reached over Bluetooth. The click handler hashes the typed
 * password with BCrypt and sends a LOGIN command through BluetoothRtlManager; replies come back as
 * LiveData that dataObserver watches. After a successful login, a stored MODEL of 1 or 2 requests
 * LTE status at once. A MODEL of 3 first requests the eSIM profile, counting its replies in
 * requestESimProfileNum until two have arrived, then chooses between the LTE status request and
 * NetworkAvailableActivity. The LTE status reply routes to the dashboard, a placement screen,
 * PIN/PUK entry or an error dialog. A LastMac extra starts the permission, Bluetooth-enable and
 * scan sequence.
 */
package com.evderel.ct_android.page.login

import android.Manifest
import android.animation.ObjectAnimator
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData

import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothInterface
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.eSim.NetworkAvailableActivity
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.login.need_help.NeedHelpActivity
import com.evderel.ct_android.page.mount_odu.FindPlaceActivity
import com.evderel.ct_android.page.mount_odu.MFindPlaceActivity
import com.evderel.ct_android.page.mount_odu.OduDisconnectActivity
import com.evderel.ct_android.page.pin.EnterPinActivity
import org.mindrot.jbcrypt.BCrypt
import com.evderel.ct_android.utils.SoftKeyBoardListener
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils

import java.security.SecureRandom
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {
    /**
     * Incremented by each eSIM-related reply observer and compared with exactly 2, so replies past
     * the second trigger nothing; it is reset to 0 only when a MODEL 3 login succeeds.
     */
    var requestESimProfileNum = 0  // sim卡信息 + 包含网络功能 请求次数
    /**
     * Overwritten by whichever profile reply arrives last, so with two replies the later one
     * decides the value.
     */
    var isExitProfile: Boolean = false // 是否存在profile
    /**
     * Computed on keyboard show and reused on hide, so both animations use the same branch and
     * offset.
     */
    private var isNeedTranslateTopView: Boolean = false // 是否需要 顶部view动画 偏移
    private var topViewTranslateY = 0f // topView 偏移 y
    private var mWindowHeight = 0 // 屏幕高度
    /**
     * Once set by a reply it stays true until the next login click resets it, even if a later
     * reply reports an enabled profile.
     */
    var isNeedEnable: Boolean = false // 有profile但未启用
    private var errorDialog: AlertDialog? = null

    /**
     * Listeners are attached before the saved password is restored, so setText fires
     * afterTextChanged and the login button and eye toggle start in the right state.
     */
    override fun init(savedInstanceState: Bundle?) {
        OduApplication.isNeedShowOduNotFound = true
        addbtnLoginOnclickListener()
        addedtPasswordListener()
        addtxtHelpListenter()
        keyboardListener()
        addBtnPasswordVisibleListener()
        edt_password.setText(PrefUtils.get("PASSWORD", ""))
        // Only a caller that passes a non-empty LastMac starts the permission, Bluetooth and scan
        // chain; otherwise the screen assumes a connection already exists.
        if (!TextUtils.isEmpty(intent.getStringExtra("LastMac"))) {
            findOdu()
        }
        // Underlines the help link by replacing the paint flags outright, which also clears any
        // other paint flags on that text.
        txt_help.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        txt_help.paint.isAntiAlias = true

        val modelName = PrefUtils.get("MODEL_NAME", "")
        // The text set here is the user name later sent in the LOGIN command, so the case of the
        // resource chosen matters to the device.
        if (modelName == "NUQ3002M2") {
            txt_admin.text = getString(R.string.Admin)
        } else if (modelName == "NUQ3003M2") {
            txt_admin.text = getString(R.string.Admin)
        } else {
            txt_admin.text = getString(R.string.admin)
        }
    }

    private fun keyboardListener() {
        SoftKeyBoardListener.setListener(
            this,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                // Worked example: bottom_view at window y 1500, keyboard 800 and top view height
                // 900 give an offset of 1500 - 800 - 900 = -200. The check gives 900 - 1500 + 800
                // = 200 > 0, so the top view moves up 200 px while the bottom view rises by the
                // full keyboard height.
                override fun keyBoardShow(height: Int) {
                    topViewTranslateY = ((getViewRawY(bottom_view) - height)
                            - constraint_layout.measuredHeight).toFloat()
                    // 键盘会遮住顶部view时才需要偏移
                    isNeedTranslateTopView = constraint_layout.measuredHeight - getViewRawY(bottom_view) + height > 0
                    if (isNeedTranslateTopView) {
                        LogUtils.i("键盘打开")
                        val animator = ObjectAnimator.ofFloat(constraint_layout, "translationY", 0f, topViewTranslateY)
                        animator.duration = 500
                        animator.start()
                        val translationTopY = ObjectAnimator.ofFloat(bottom_view, "translationY", 0f, -height.toFloat())
                        translationTopY.duration = 400
                        translationTopY.start()
                    }  else {
                        val translationTopY = ObjectAnimator.ofFloat(bottom_view, "translationY", 0f, -height.toFloat())
                        translationTopY.duration = 400
                        translationTopY.start()
                    }
                }
                // Reverses the show animations from the stored offset; it relies on keyBoardShow
                // having run first, or topViewTranslateY is still 0.
                override fun keyBoardHide(height: Int) {
                    if (isNeedTranslateTopView) {
                        LogUtils.i("键盘关闭")
                        val animator = ObjectAnimator.ofFloat(constraint_layout, "translationY", topViewTranslateY, 0f)
                        animator.duration = 500
                        animator.start()
                        val translationTopY = ObjectAnimator.ofFloat(bottom_view, "translationY", -height.toFloat(), 0f)
                        translationTopY.duration = 400
                        translationTopY.start()
                    } else {
                        val translationTopY = ObjectAnimator.ofFloat(bottom_view, "translationY",  -height.toFloat(), 0f)
                        translationTopY.duration = 400
                        translationTopY.start()
                    }
                }
            })
    }
    /**
     * Returns the top edge in window coordinates rather than screen coordinates, which is enough
     * because the keyboard height is compared against the same window.
     */
    private fun getViewRawY(bottomView: View): Int {
        val localLocation = IntArray(2)
        bottomView.getLocationInWindow(localLocation)
        return localLocation[1]
    }
    private fun addBtnPasswordVisibleListener() {
        btn_eye_ctr.click{
            // Compares against the shared singleton instances, so a field with any other
            // transformation method, or none, is left unchanged by a tap.
            if (edt_password.transformationMethod == PasswordTransformationMethod.getInstance()) {
                btn_eye.backgroundResource = R.mipmap.ic_visbility_off
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else if (edt_password.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                btn_eye.backgroundResource = R.mipmap.ic_visbility
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    private fun addtxtHelpListenter() {
        txt_help.click {
            startActivity<NeedHelpActivity>()
        }
    }

    private fun addbtnLoginOnclickListener() {
        btn_login.click {
            showLoading()
            // A fresh random salt with cost 11 is made on every tap, so the hash sent differs each
            // time even for the same password; the device side must verify the hash rather than
            // compare strings.
            val salt: String = BCrypt.gensalt(11, SecureRandom())
            // Clearing these three before sending keeps replies from an earlier login from leaking
            // into this attempt's eSIM decision.
            requestHttpStr = "" //重置请求的Http指令
            isExitProfile = false //重置sim卡是否注册的网络的信息
            isNeedEnable = false //重置sim卡注册信息的状态
            // If the manager instance is null nothing is written, and the loading indicator shown
            // above stays up.
            BluetoothRtlManager.getInstance()?.let {
                val hashpw = BCrypt.hashpw(edt_password.text.toString(), salt)
                it.write("LOGIN", BluetoothApiUtils.getLoginStr("Login",  txt_admin.text.toString(),hashpw),
                    this@LoginActivity)
            }
        }
    }

    private fun addedtPasswordListener() {
        edt_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if(checkPasswordHasValue(s)){
                    setPasswordClearButtonVISIBLE(View.VISIBLE)
                }else{
                    setPasswordClearButtonVISIBLE(View.INVISIBLE)
                }

                // An empty field disables the login button, so an empty password is never hashed
                // and sent.
                setLoginButtonEnable(checkPasswordHasValue(s))

            }
        })

        // The eye toggle shows only while the field has focus and text; losing focus always hides
        // it.
        edt_password.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus && checkPasswordHasValue(edt_password.text)) {
                //有焦點
                setPasswordClearButtonVISIBLE(View.VISIBLE)
            } else {
                setPasswordClearButtonVISIBLE(View.INVISIBLE)
            }
        }
    }

    private fun checkPasswordHasValue(password: Editable): Boolean {
        return if (password.isNotEmpty()) {
            true
        } else {
            false

        }
    }

    private fun setPasswordClearButtonVISIBLE(state: Int) {
        btn_eye_ctr.visibility = state
    }

    private fun setLoginButtonEnable(enable: Boolean) {
        btn_login.isEnabled = enable
    }

    var password: String
        get() = edt_password.text.toString()
        set(password) {
            edt_password.setText("")
        }

    /**
     * Holds the whole JSON reply of a pending HttpProxyCmd, passed on as the "HttpReq" extra;
     * empty means no pending command.
     */
    var requestHttpStr:String = ""

    /**
     * Request code for the system Bluetooth-enable dialog, matched in onActivityResult.
     */
    val REQUEST_BLUETOOTH_ENABLE: Int = 101

    override fun onDestroy() {
        // LiveData hands its last value to every new observer, so swapping in fresh instances
        // keeps the next LoginActivity from acting at once on this session's replies.
        super.onDestroy()
        //清除粘性事件
        BluetoothRtlManager.getInstance()?.loginItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.lteStatusItemLoginLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.profileListItemLiveData = MutableLiveData()
    }

    override fun dataObserver() {
        // The Status is compared with the localized R.string.ok text, ignoring case; on success,
        // Result[0].login is kept as AUTHID for later commands.
        BluetoothRtlManager.getInstance()?.loginItemLiveData?.observe(this) {
            if (it.Status.equals(getString(R.string.ok), ignoreCase =  true) ){
                PrefUtils.put("AUTHID", it.Result[0].login)
                val integer = PrefUtils.get("MODEL", 1)
                // MODEL defaults to 1 when unset; values other than 1, 2 or 3 send nothing
                // further, and loading stays visible.
                if (integer == 1 || integer == 2) {
                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), this) //after login write lte info
                } else if (integer == 3) {
                    requestESimProfileNum = 0 // 重置requestESimProfileNum为0,为了判断数据是否全部得到
                    BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), this)
                }
            }else{
                hideLoading()
                // On failure, the device's Result[0].login text is used as the dialog message, and
                // OK empties the password field.
                DialogUtils.getInstance()?.showGeneralDialog(this, getString(R.string.login_failed) , it.Result[0].login, getString(
                    R.string.OK
                )
                ){ dialog, which ->
                    edt_password.setText("")
                }
            }
        }
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData?.observe(this) {
            requestESimProfileNum ++
            val finalIccid = it?.Result?.data?.let { data -> data.getOrNull(data.size - 1)?.ICCID }
            PrefUtils.put("ICCID", finalIccid) // iccid
            // A profile counts as present only with more than one entry, and the last entry
            // decides the state; for example, two entries with the last state "1" give present and
            // enabled.
            if (it?.Result?.data?.size != null && it?.Result?.data?.size!! > 1){
                // A null last entry or state falls back to "-1", which is treated as present but
                // needing enable.
                val finalState = it?.Result?.data?.let { data -> data[data.size - 1]?.state } ?: "-1"
                if(finalState == "1"){//已经开启Esim
                    isExitProfile = true
                }else{ // 未开启Esim
                    isExitProfile = true
                    isNeedEnable = true
                }
            }else {
                isExitProfile = false
            }
            // Example: the profile reply arrives (count 1), then HttpProxyCmd "done" (count 2).
            // With a present, enabled profile and no pending command, LTE status is requested; any
            // other mix opens NetworkAvailableActivity and ends login.
            if (requestESimProfileNum == 2) { //两条数据都得到
                if (isExitProfile && requestHttpStr.isEmpty() && !isNeedEnable) {
                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), this)
                } else {
                    startActivity<NetworkAvailableActivity>("isExitProfile" to isExitProfile
                        , "HttpReq" to requestHttpStr, "isNeedEnable" to isNeedEnable)
                    finish()
                }
            }

        }
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData?.observe(this) {
            requestESimProfileNum ++
            PrefUtils.put("ICCID", it?.Result?.ICCID)
            // A null Result also passes this test, since null != "0", and then state falls back to
            // "-1", so it is treated as present but needing enable.
            if (it?.Result?.class_2 != "0") {
                val finalState = it?.Result?.state?:"-1"
                if(finalState == "1"){//已经开启Esim
                    isExitProfile = true
                }else{ // 未开启Esim
                    isExitProfile = true
                    isNeedEnable = true
                }
            } else {
                isExitProfile = false
            }
            if (requestESimProfileNum == 2) { //两条数据都得到
                if (isExitProfile && requestHttpStr.isEmpty() && !isNeedEnable) {
                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), this)
                } else {
                    startActivity<NetworkAvailableActivity>("isExitProfile" to isExitProfile
                        , "HttpReq" to requestHttpStr, "isNeedEnable" to isNeedEnable)
                    finish()
                }
            }

        }
        // Unlike the other profile observers, this one ignores the counter and always requests LTE
        // status, only clearing isExitProfile for the exact "No profile info" text.
        BluetoothRtlManager.getInstance()?.profileListItemLiveData?.observe(this) {
            requestESimProfileNum ++
            if (it?.Result.equals("No profile info")) {
                isExitProfile = false
            }
            BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), this)
        }
        // Replies without the HttpProxyCmd key are ignored and not counted, so the count of 2
        // waits for a reply that has it.
        BluetoothRtlManager.getInstance()?.eSimProfileHttpProxyCmdLiveData?.observe(this) {
            //判断字符串是否有HttpProxyCmd
            if (it != null && it.contains("HttpProxyCmd")) {
                requestESimProfileNum ++
                val HttpProxyCmd = JsonUtils.getString(it, "HttpProxyCmd")
                LogUtils.i("获取ESimProfile, 得到HttpProxyCmd" + HttpProxyCmd)
                // Any value other than "done" or "fail" is taken as a pending command, and the
                // whole raw reply string, not just the value, is kept.
                if (!HttpProxyCmd.equals("done") && !HttpProxyCmd.equals("fail")) {
                    LogUtils.i("获取ESimProfile, 得到HttpProxyCmd不为Done or Fail")
                    requestHttpStr = it
                } else {
                    LogUtils.i("获取ESimProfile, 得到HttpProxyCmd为Done or Fail")
                }
                if (requestESimProfileNum == 2) {
                    if (isExitProfile && requestHttpStr.isEmpty() && !isNeedEnable) {
                        BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_LOGIN", BluetoothApiUtils.getLteStatusStr(), this)
                    } else {
                        startActivity<NetworkAvailableActivity>("isExitProfile" to isExitProfile
                            , "HttpReq" to requestHttpStr, "isNeedEnable" to isNeedEnable)
                        finish()
                    }
                }
            }
        }
        BluetoothRtlManager.getInstance()?.lteStatusItemLoginLiveData?.observe(this) {
            // Loading is hidden whatever the Status; a non-OK Status shows nothing else and leaves
            // the user on this screen.
            hideLoading()
            if (it.Status.equals(getString(R.string.ok), ignoreCase =  true) ){
                // The SIM status and remaining PIN/PUK counts are stored first, so
                // EnterPinActivity and later screens can read them.
                PrefUtils.put("SIM_STATUS", it.Result.sim_status)
                PrefUtils.put("COUNT_REMAIN_PIN", it.Result.pin)
                PrefUtils.put("COUNT_REMAIN_PUK", it.Result.puk)
                var errorMsg = ""
                when (it.Result.sim_status) {
                    "0" -> //"0": "initial value",
                        errorMsg = getString(R.string.initial_value)
                    "1" -> { //"1": "reachable",
                        // On a reconnect while already logged in, the activity just finishes and
                        // returns to the existing stack; otherwise every activity is closed and a
                        // new root screen is started.
                        if (!(intent.getBooleanExtra("isReconnect", false) && OduApplication.isLogin)) {
                            val arr = PrefUtils.get("IS_INSTALL", java.util.ArrayList<String>())
                            AppManager.getAppManager().finishAllActivity()

                            // MAC_ADDRESS found in the IS_INSTALL list goes to the dashboard;
                            // otherwise the model name picks the placement screen, with the three
                            // listed models using MFindPlaceActivity.
                            if(arr.contains(PrefUtils.get("MAC_ADDRESS",""))){
                                startActivity<DashboardActivity>()
                            }else{
                                when (PrefUtils.get("MODEL_NAME","")) {
                                    "NUQ3003M2",
                                    "NUQ3002M2",
                                    "NUQ2002" -> {
                                        startActivity<MFindPlaceActivity>()
                                    }
                                    else -> {
                                        startActivity<FindPlaceActivity>()
                                    }
                                }
                            }
                        }
                        finish()
                    }
                    "2" -> { //"2": "unreachable",
                        if (!(intent.getBooleanExtra("isReconnect", false) && OduApplication.isLogin)) {
                            val arr = PrefUtils.get("IS_INSTALL", ArrayList<String>())
                            AppManager.getAppManager().finishAllActivity()

                            if(arr.contains(PrefUtils.get("MAC_ADDRESS",""))){
                                startActivity<DashboardActivity>()
                            }else{
                                when ( PrefUtils.get("MODEL_NAME" ,"")) {
                                    "NUQ3003M2",
                                    "NUQ3002M2",
                                    "NUQ2002" -> {
                                        startActivity<MFindPlaceActivity>()
                                    }
                                    else -> {
                                        startActivity<FindPlaceActivity>()
                                    }
                                }
                            }
                        }
                        finish()
                    }
                    "3" -> { //"3": "enter pin",
                        // isPin true asks for a PIN and false for a PUK; the isReconnect flag is
                        // passed on so that screen can follow the same reconnect rule.
                        startActivity<EnterPinActivity>("isPin" to true, "isReconnect" to intent.getBooleanExtra("isReconnect",false))
                        finish()
                    }
                    "4" -> { //"4": "enter puk";
                        startActivity<EnterPinActivity>("isPin" to false, "isReconnect" to intent.getBooleanExtra("isReconnect",false))
                        finish()
                    }
                    "5" ->  errorMsg = getString(R.string.no_sim_card)//"5": "no sim card",
                    "6" ->  errorMsg = getString(R.string.sim_error)//"6": "SIM error"
                    "7" ->  errorMsg = getString(R.string.invalid_sim_card)//"7": "invalid sim card"
                    else -> {}
                }
                // Only statuses 0, 5, 6 and 7 set errorMsg; they keep the user here with a dialog,
                // while unknown statuses do nothing.
                if (!TextUtils.isEmpty(errorMsg)) {
                    // For MODEL 3 the dialog ignores errorMsg and always shows the eSIM working
                    // text.
                    if(PrefUtils.get("MODEL", 1) != 3){
                        DialogUtils.getInstance()?.showTipDialog(this, getString(R.string.Check_ODU_SIM_card) , errorMsg, getString(
                            R.string.OK
                        ), null, object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }

                            override fun negativeButton(dialog: DialogInterface, which: Int) {

                            }
                        })
                    }else{
                        DialogUtils.getInstance()?.showTipDialog(this, getString(R.string.eSIM_working_title) , getString(R.string.eSIM_working_des), getString(
                            R.string.OK
                        ), null, object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }

                            override fun negativeButton(dialog: DialogInterface, which: Int) {

                            }
                        })
                    }

                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_login
    }

    private fun findOdu() {
        getPermissions()
    }

    private fun getPermissions() {
        // API 31 and above adds the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions; both
        // branches otherwise behave the same.
        if (Build.VERSION.SDK_INT >= 31) {
            // RxPermissions emits one combined result, so granted is true only when every listed
            // permission is granted.
            rxPermissions
                .request(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                .subscribe { granted ->
                    if (granted) {//True if the permission has been granted
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                            LogUtils.i("蓝牙已打开")
                            connectOdu()
                        } else {
                            LogUtils.i("蓝牙未打开")
                            // The user's answer comes back through onActivityResult with
                            // REQUEST_BLUETOOTH_ENABLE, which then scans or shows the disconnect
                            // screen.
                            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),REQUEST_BLUETOOTH_ENABLE)
                        }

                    } else {
                        ToastUtils.showLong(getString(R.string.permission_denied))
                    }
                }
        } else {
            rxPermissions
                .request(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                .subscribe { granted ->
                    if (granted) {//True if the permission has been granted
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                            LogUtils.i("蓝牙已打开")
                            connectOdu()
                        } else {
                            LogUtils.i("蓝牙未打开")
                            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),REQUEST_BLUETOOTH_ENABLE)
                        }

                    } else {
                        ToastUtils.showLong(getString(R.string.permission_denied))
                    }
                }
        }

    }

    /**
     * Only failure and disconnect are handled here; a successful connection needs no action in
     * this callback.
     */
    private fun connectOdu() {
        BluetoothRtlManager.getInstance()?.scanBlue(this, object : BluetoothInterface {
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                startActivity<OduDisconnectActivity>()
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                // On API 31 and above, closing the GATT needs BLUETOOTH_CONNECT; without it the
                // close is skipped.
                if (ActivityCompat.checkSelfPermission(
                        this@LoginActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                gatt?.close()

            }

            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {

            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.i("requestCode" + requestCode)
        if (requestCode == REQUEST_BLUETOOTH_ENABLE) {
            // The adapter state is checked again instead of resultCode, so Bluetooth turned on by
            // any route still leads to a scan.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled) {

                LogUtils.i("蓝牙已打开")
                connectOdu()
            } else {
                LogUtils.i("蓝牙未打开")
                startActivity<OduDisconnectActivity>()
            }
        }
    }
}
