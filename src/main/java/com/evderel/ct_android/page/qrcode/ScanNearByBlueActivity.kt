/*
 * Finds nearby BLE devices and connects to the one the user taps. Permissions come first; if the
 * adapter is off, the system enable dialog opens, and onActivityResult either starts the scan or
 * opens OduDisconnectActivity. Scan callbacks fill nearByBlueAdapter and switch the progress bar,
 * retry button and empty-result image between scanning and finished states. A tap goes to
 * BluetoothRtlManager.nearByBlueConnect, and on success the device MAC is saved and
 * StartScanSuccessActivity opens.
 */
package com.evderel.ct_android.page.qrcode

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothInterface
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.blue.BluetoothScanInterface
import com.evderel.ct_android.page.mount_odu.OduDisconnectActivity
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.invisible
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_scan_nearby_blue.*
import org.jetbrains.anko.startActivity

class ScanNearByBlueActivity : BaseActivity() {

    /**
     * Built in initRecyclerView, which init runs before getPermissions. Scan callbacks use it, so
     * that order must hold.
     */
    lateinit var nearByBlueAdapter: NearByBlueAdapter

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        initRecyclerView()
        getPermissions()
        // Retry reruns the whole permission and adapter check, not just the scan.
        try_again.click {
            getPermissions()
        }

    }

    private fun initRecyclerView() {
        nearByBlueAdapter = NearByBlueAdapter(this)
        recycler_view.adapter = nearByBlueAdapter
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The loading indicator shown here is left for the connect callbacks in scanNearByBlue. On
        // success the activity finishes.
        nearByBlueAdapter.setAdapterClickListener(object : NearByBlueAdapterInterface {
            override fun onClick(bleDevice: BleDevice) {
                LogUtils.i(bleDevice.name)
                LogUtils.i(bleDevice.mac)
                showLoading()
                // The safe call skips the connect when getInstance returns null.
                BluetoothRtlManager.getInstance()?.nearByBlueConnect(bleDevice)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun getPermissions() {
        // Both branches also ask for coarse and fine location. granted is true only when every
        // listed permission is granted.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            rxPermissions.request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe { granted ->
                if (granted) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        LogUtils.i("蓝牙已打开")
                        scanNearByBlue()
                    } else {
                        LogUtils.i("蓝牙未打开")
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        // 101 is the code onActivityResult matches to re-check the adapter.
                        startActivityForResult(intent, 101)
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }
        } else {
            // Before API 31 the connect and scan permissions do not exist, so only the legacy
            // Bluetooth and location permissions are requested.
            rxPermissions.request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe { granted ->
                if (granted) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        LogUtils.i("蓝牙已打开")
                        scanNearByBlue()
                    } else {
                        LogUtils.i("蓝牙未打开")
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(intent, 101)
                    }
                } else {
                    // On denial no scan starts, and try_again is still there for the user to
                    // retry.
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }
        }


    }

    private fun scanNearByBlue() {
        // The list is cleared both here and in onScanStarted, so no device from an earlier scan is
        // left over.
        nearByBlueAdapter.clear()
        BluetoothRtlManager.getInstance()?.scanNearByBlue(this, object : BluetoothScanInterface {
                override fun onScanStarted(success: Boolean) {
                    nearByBlueAdapter.clear()
                    // Disabling retry while scanning stops the button from starting a second scan
                    // over a running one.
                    try_again.isEnabled = false
                    progress_bar.show()
                    try_again.gone()
                    tv_result.gone()
                    view_line.invisible()
                    img_no_found.gone()
                }

                override fun onScanning(bleDevice: BleDevice?) {
                    nearByBlueAdapter.addDevice(bleDevice)
                }

                override fun onScanFinished(scanResultList: List<BleDevice>?) {
                    try_again.isEnabled = true
                    progress_bar.gone()
                    try_again.show()
                    tv_result.show()
                    view_line.show()
                    // The empty image depends on what the adapter collected through onScanning,
                    // not on scanResultList.
                    if (nearByBlueAdapter.bleDeviceList.size == 0) {
                        img_no_found.show()
                    } else {
                        img_no_found.gone()
                    }
                }

                override fun onLeScan(bleDevice: BleDevice?) {

                }
            },
            object : BluetoothInterface {
                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    LogUtils.i("onConnectFail")
                    // The manager has hidden the loading; the user is told the connect failed.
                    DialogUtils.getInstance()?.showGeneralDialog(
                        this@ScanNearByBlueActivity,
                        getString(R.string.connection_dailog_title),
                        getString(R.string.connection_unsuccessful_des),
                        getString(R.string.OK), null
                    )
                }

                override fun onConnectSuccess(
                    bleDevice: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    LogUtils.i("onConnectSuccess")
                    // The new device's MAC replaces the stored one, and the stored username and
                    // password are reset to empty strings with it.
                    PrefUtils.put("MAC_ADDRESS", bleDevice?.mac)
                    PrefUtils.put("USERNAME", "")
                    PrefUtils.put("PASSWORD", "")
                    // isReconnect false marks this as a first connection to the chosen device.
                    startActivity<StartScanSuccessActivity>("isReconnect" to false)
                    finish()
                }

                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    bleDevice: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    LogUtils.i("onDisConnected")
                    // gatt is closed only when BLUETOOTH_CONNECT is granted; otherwise the method
                    // returns and leaves gatt as it is.
                    if (ActivityCompat.checkSelfPermission(
                            this@ScanNearByBlueActivity,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    gatt?.close()
                }
            })

    }

    private fun initToolbar() {
        // Back asks for confirmation first; only the positive button finishes the activity.
        toolbar.setNavigationOnClickListener {
            DialogUtils.getInstance()?.showTipDialog(
                this,
                getString(R.string.quit_title),
                getString(R.string.quit_content),
                getString(R.string.quit_po_button),
                getString(R.string.quit_ne_button), object : DialogImpl {
                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        finish()
                    }

                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                }
            )
        }

    }

    override fun dataObserver() {

    }

    override fun getLayoutId() = R.layout.activity_scan_nearby_blue

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.i("requestCode${requestCode}")
        when (requestCode) {
            // The adapter state is read again instead of trusting resultCode. If it is still off,
            // OduDisconnectActivity opens and this activity is not finished.
            101 -> {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                    LogUtils.i("蓝牙已打开")
                    scanNearByBlue()
                } else {
                    LogUtils.i("蓝牙未打开")
                    startActivity<OduDisconnectActivity>()
                }
            }
        }
    }

}
