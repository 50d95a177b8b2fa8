/*
 * Keeps a single connect button in step with whether Bluetooth is switched on, and only lets the
 * user continue to QR-code scanning once it is. The adapter state reaches the button three ways: a
 * direct check in onResume, the permission callback in getPermissions, and BluetoothItem events
 * posted on EventBus. Each of these ends in isConnected, so repeated calls just redraw the same
 * button. Registration with EventBus and the broadcast receiver happens in init and is undone in
 * onDestroy, so the two calls must stay paired.
 */
package com.evderel.ct_android.page.qrcode

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.BluetoothItem
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.utils.BluetoothMonitorReceiver
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ConnectOduActivity : BaseActivity() {

    private var builder: AlertDialog.Builder? = null
    /**
     * When true, the next onResume skips the adapter check, clears the flag and hides the loading
     * indicator.
     */
    private var needHelp: Boolean = false
    /**
     * Assigned in init and unregistered in onDestroy, so it must exist for the whole life of the
     * screen.
     */
    private lateinit var bluetoothState: BluetoothMonitorReceiver
    // The enable request is made once per screen, so declining it does not bring it back on resume.
    private var enableRequested = false

    companion object {
        const val TAG = "ConnectOduActivity"
        /**
         * Request code for the system enable-Bluetooth dialog, matched in onActivityResult.
         */
        const val REQUEST_BLUETOOTH_ENABLE = 101
        /**
         * Request code whose result carries a "result_type" extra (1 for decoded text, 2 for a
         * failed decode) plus "result_string".
         */
        const val REQUEST_CODE = 111
    }

    /**
     * Runs on the main thread because it changes the button. isOpen must be non-null, because the
     * !! throws on a null value.
     */
    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUIEvent(data: BluetoothItem) {
        val isOpen = data.isOpen
        isConnected(isOpen!!)
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registering here means events can reach onUpdateUIEvent before onResume has run.
        EventBus.getDefault().register(this)
        initToolbar()
        builder = AlertDialog.Builder(this)
        Log.i(TAG, "onCreat needHelp = false.")

        // Listens for adapter on/off changes and for ACL connect and disconnect broadcasts, until
        // onDestroy unregisters it.
        bluetoothState = BluetoothMonitorReceiver() //注册动态广播接收
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        registerReceiver(bluetoothState, filter)

    }

    override fun onResume() {
        super.onResume()
        // getPermissions may update the button asynchronously after the direct check below. Both
        // paths call isConnected, so their order does not matter.
        Log.i(TAG, "onResume needHelp_1= " + needHelp)
        getPermissions()
        if (needHelp) {
            Log.i(TAG, "onResume needHelp_2= " + needHelp)
            needHelp = false
            Log.i(TAG, "onResume needHelp_3= " + needHelp)
            hideLoading()
        } else {
            Log.i(TAG, "onResume needHelp_4= " + needHelp)
            if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                LogUtils.i("蓝牙已打开")
                isConnected(true)
            } else isConnected(false)
        }
    }

    @SuppressLint("CheckResult")
    private fun getPermissions() {
        // API 31 brings runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN, so only that branch asks for
        // them. granted is true only when every listed permission is granted.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            rxPermissions.request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            ).subscribe { granted ->
                if (granted) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        LogUtils.i("蓝牙已打开")
                        isConnected(true)
                    } else if (!enableRequested) {
                        LogUtils.i("蓝牙未打开")
                        enableRequested = true
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(intent, REQUEST_BLUETOOTH_ENABLE)
                    }
                } else {
                    // A denial only shows a toast, and the button keeps whatever state the direct
                    // check in onResume gave it.
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }
        } else {
            rxPermissions.request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            ).subscribe { granted ->
                if (granted) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        LogUtils.i("蓝牙已打开")
                        isConnected(true)
                    } else if (!enableRequested) {
                        LogUtils.i("蓝牙未打开")
                        enableRequested = true
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(intent, REQUEST_BLUETOOTH_ENABLE)
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }
        }


    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener { finish() }
    }

    /**
     * When true, the button is enabled and replaces any earlier click listener with one that opens
     * StartScanCodeActivity and finishes this screen. When false, it hands off to
     * updateConnectBtn, which disables the button.
     */
    private fun isConnected(isConnected: Boolean) {
        if (isConnected) {
            val connectBtn: Button = findViewById(R.id.connect_btn)
            connectBtn.background = getDrawable(R.drawable.selector_btn)
            connectBtn.text =
                resources.getString(R.string.already_turned_on)
            connectBtn.isEnabled = true
            connectBtn.setOnClickListener {
                startActivity<StartScanCodeActivity>()
                finish()
            }
        } else {
            updateConnectBtn(false)
        }
    }

    /**
     * The disabled branch is the one isConnected uses. The enabled branch sends the user to
     * LoginActivity with isReconnect false rather than to scanning.
     */
    private fun updateConnectBtn(isConnected: Boolean) {
        val connectBtn: Button = findViewById(R.id.connect_btn)
        if (isConnected) {
            connectBtn.background = getDrawable(R.drawable.selector_btn)
            connectBtn.text = resources.getString(R.string.already_turned_on)
            connectBtn.isEnabled = true
            connectBtn.setOnClickListener {
                startActivity<LoginActivity>("isReconnect" to false)
            }
        } else {
            connectBtn.background = getDrawable(R.drawable.disable_btn)
            connectBtn.text = resources.getString(R.string.not_turn_bluetooth)
            connectBtn.isEnabled = false
        }
    }

    override fun dataObserver() {

    }

    override fun getLayoutId() = R.layout.activity_connect_odu

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Needed because registerReceiver in init holds this activity until it is unregistered.
        unregisterReceiver(bluetoothState)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.i("requestCode${requestCode}")
        when (requestCode) {
            // The button is enabled whatever resultCode the dialog returned. onResume, which runs
            // right after this, re-reads the adapter state.
            REQUEST_BLUETOOTH_ENABLE -> {
                isConnected(true)
            }
            REQUEST_CODE -> {
                //处理扫描结果（在界面上显示）
                if (null != data) {
                    // Missing extras end handling quietly, and a result_type other than 1 or 2
                    // shows nothing.
                    val bundle = data.extras ?: return
                    if (bundle.getInt(
                            "result_type") == 1) {
                        ToastUtils.showShort("解析结果:" + bundle.getString(
                            "result_string"))
                    } else if (bundle.getInt(
                            "result_type") == 2) {
                        ToastUtils.showShort("解析二维码失败,请重试")
                    }
                }
            }
        }
    }

}
