/*
 * Lets the user either pair a different ODU or reconnect over Bluetooth when no ODU is linked.
 * Adding an ODU passes through two confirmation dialogs. It then overwrites the stored AUTHID and
 * MODEL values, finishes every activity and restarts at SplashActivity. Connecting runs in a fixed
 * order: request permissions, make sure the adapter is on (possibly via the system prompt and
 * onActivityResult), then call connectOdu. The shared OduApplication.isNeedShowOduNotFound flag is
 * false while this screen is resumed and is set true again on a successful connection or on
 * destroy.
 */
package com.evderel.ct_android.page.mount_odu

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.core.app.ActivityCompat

import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothInterface
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.launcher.SplashActivity
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils

import org.jetbrains.anko.startActivity

class OduDisconnectActivity : BaseActivity() {

    /**
     * Request code that onActivityResult matches, so scanning resumes once the user turns on
     * Bluetooth at the system prompt.
     */
    val REQUEST_BLUETOOTH_ENABLE = 101

    /**
     * BaseActivity inflates this layout, so the add_odu and connect_odu views looked up in init
     * must exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_odu_disconnect
    }

    override fun init(savedInstanceState: Bundle?) {

        // Only the Continue button of the second, nested dialog has an effect. Both cancel
        // listeners are empty, so pressing cancel just closes that dialog and nothing is stored.
        findViewById<ImageView>(R.id.add_odu).click {
            DialogUtils.getInstance()?.twoBtnGeneralDialog(
                this,
                getString(R.string.adding_a_new_ODU_title),
                getString(R.string.adding_a_new_ODU_des),
                getString(R.string.cancel),
                DialogInterface.OnClickListener({ dialog: DialogInterface?, which -> }),
                getString(R.string.add),
                DialogInterface.OnClickListener({ _: DialogInterface?, i: Int ->
                    DialogUtils.getInstance()?.twoBtnGeneralDialog(
                        this,
                        getString(R.string.Log_out_and_unpair_the_ODU_title),
                        getString(R.string.Log_out_and_unpair_the_ODU_des),
                        getString(R.string.cancel),
                        DialogInterface.OnClickListener({ _, _ -> }),
                        getString(R.string.Continue),
                        DialogInterface.OnClickListener({ dialog: DialogInterface?, which ->
                            PrefUtils.put("AUTHID","")
                            // Both preference writes happen before the activity stack is cleared
                            // and SplashActivity is launched.
                            PrefUtils.put("MODEL",0)
                            // This call also finishes this activity, so the following
                            // startActivity is issued from an activity that is already finishing.
                            AppManager.getAppManager()?.finishAllActivity()
                            startActivity<SplashActivity>()
                        })
                    )
                })
            )
        }
        // Connecting always goes through the permission check first; connectOdu is never called
        // directly from the button.
        findViewById<Button>(R.id.connect_odu).click {
            getPermissions()

        }
    }


    private fun getPermissions() {
        // From API 31 the request also covers BLUETOOTH_SCAN and BLUETOOTH_CONNECT, which only
        // exist as runtime permissions there. The branch below requests only the legacy Bluetooth
        // and location permissions.
        if (Build.VERSION.SDK_INT >= 31) {
            rxPermissions.request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT
            ).subscribe { granted ->
                if (granted) {
                   //检测蓝牙是否打开
                    val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // When the adapter is off, the scan is deferred. It starts only if the user
                    // accepts the system prompt, via onActivityResult; declining leaves the screen
                    // idle.
                    if (!mBluetoothAdapter.isEnabled()) {
                        LogUtils.i("蓝牙未打开")
                        //请求用户打开蓝牙
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ENABLE)
                    }else{
                        LogUtils.i("蓝牙已打开")
                        connectOdu()

                    }

                } else {
                    //用户拒绝了权限请求
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }
        } else {
            // This is the same flow as the API 31 branch, without the two newer Bluetooth
            // permissions.
            rxPermissions.request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe { granted ->
                if (granted) {
                    //检测蓝牙是否打开
                    val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (!mBluetoothAdapter.isEnabled()) {
                        LogUtils.i("蓝牙未打开")
                        //请求用户打开蓝牙
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ENABLE)
                    }else{
                        LogUtils.i("蓝牙已打开")
                        connectOdu()

                    }

                } else {
                    //用户拒绝了权限请求
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }
        }
    }

    /**
     * Passes this activity and a callback to scanBlue. Each outcome arrives through one of the
     * three overrides below.
     */
    private fun connectOdu(){
        BluetoothRtlManager.getInstance()?.scanBlue(this, object : BluetoothInterface {
            override fun onConnectSuccess(bleDevice:BleDevice?, gatt: BluetoothGatt?, status:Int) {
                // The flag is set true before finishing, which is the same value onDestroy writes,
                // so leaving this way and being destroyed agree.
                OduApplication.isNeedShowOduNotFound =true
                finish()

            }

            override fun onDisConnected(isActiveDisConnected:Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status:Int) {
                // From API 31 the GATT is closed only while BLUETOOTH_CONNECT is granted; otherwise
                // the callback returns and leaves it as it is. Older versions have no such permission.
                if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(
                        this@OduDisconnectActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED) {

                    return
                }
                // On API 31 and above this line is reached only after the permission check passes;
                // on older versions it is always reached. The safe call skips closing when no GATT
                // was passed.
                gatt?.close()
            }

            // A failed connection keeps the activity open and only shows an OK dialog, so the user
            // can press connect again.
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                DialogUtils.getInstance()?.showGeneralDialog(this@OduDisconnectActivity,getString(R.string.connection_dailog_title),getString(R.string.connection_unsuccessful_des),getString(R.string.OK),
                    DialogInterface.OnClickListener({ dialog: DialogInterface?, which -> }) )

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.i("requestCode" + requestCode)
        when (requestCode) {
            // Any other result, such as the user declining, is ignored. Any other request code
            // falls into the empty branch.
            REQUEST_BLUETOOTH_ENABLE -> if (resultCode == RESULT_OK) connectOdu()
            else -> {
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // This resets the flag every time the screen becomes visible again, including after the
        // enable-Bluetooth prompt returns.
        OduApplication.isNeedShowOduNotFound =false
    }
    override fun onDestroy() {
        super.onDestroy()
        // This restores the flag even when the activity closes without a connection, for example
        // through the back button or finishAllActivity.
        OduApplication.isNeedShowOduNotFound =true


    }
    /**
     * No data observers are registered for this screen.
     */
    override fun dataObserver() {

    }

}
