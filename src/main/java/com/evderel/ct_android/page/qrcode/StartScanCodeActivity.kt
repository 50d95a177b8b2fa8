/*
 * Lets the user scan a device label's QR code and checks it against the model saved in
 * preferences. If the label matches, it saves the label's MAC address and credentials, hands off
 * to BluetoothRtlManager, and goes to StartScanSuccessActivity once the callback reports a
 * connection. The scan button asks for permissions through getPermissions, which launches
 * ScanCodeActivity for a result under REQUEST_CODE. onActivityResult parses that result and drives
 * the rest. Preferences are the shared state: MODEL and MODEL_NAME are read, and MAC_SSID,
 * MAC_ADDRESS, USERNAME and PASSWORD are written.
 */
package com.evderel.ct_android.page.qrcode

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothInterface
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.utils.CtUtils
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

@Suppress("DEPRECATION")
class StartScanCodeActivity: BaseActivity() {
    /**
     * Links the ScanCodeActivity launches in getPermissions and onConnectFail to the check in
     * onActivityResult, so all three must use this same value.
     */
    private val REQUEST_CODE = 111
    @SuppressLint("MissingPermission")
    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        // The action depends on the button's current text, compared with string resources. The
        // start-scan text requests permissions, and the Next text opens LoginActivity with
        // isReconnect false and finishes. Any other text does nothing.
        findViewById<Button>(R.id.scan).click {
            val text = findViewById<Button>(R.id.scan).text
            if (text == getString(R.string.start_scan_code_button1)){
                getPermissions()
            }else if(text == getString(R.string.Next)){
                startActivity<LoginActivity>("isReconnect" to false)
                finish()
            }

        }
        // Opens the nearby-device scan screen without finishing, so back returns here.
        findViewById<TextView>(R.id.detect_the_nearby_odu).click {
            startActivity<ScanNearByBlueActivity>()
        }
    }
    private fun initToolbar(){
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun dataObserver() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start_scan_code_new
    }

    /**
     * Only REQUEST_CODE results that carry an Intent with extras are handled. result_type 1
     * carries the decoded text, 2 means decoding failed, and any other type is ignored without
     * feedback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && data != null){
            val extras = data.extras?: return
            val type = extras.getInt("result_type")
            if (type == 1){
                // The label text is comma separated: index 0 holds the model text, 1 the MAC hex,
                // 2 the username and 3 the password, as read below. Example:
                // "NUQ2002-A,hex,user,pass" splits into four fields.
                val macString = extras.getString("result_string")?.split(",")
                // A missing result_string counts as size 0. At least two fields are needed to
                // build the MAC; otherwise the format dialog at the end is shown.
                if (macString?.size?:0 > 1){
                    val mchex = CtUtils.getStrList(macString?.get(1),2)

                    // Join the MAC hex pairs with ':'
                    var macMc = ""
                    // Example: pieces ["AA", "BB", "CC"] give "AA:BB:CC", and an empty list leaves
                    // macMc empty.
                    mchex.forEachIndexed { index, s ->
                        if (index == 0){
                            macMc += s
                        }else{
                            macMc += ":$s"
                        }
                    }

                    // Exactly four fields are required. Two, three, or five or more fields go to
                    // the format dialog below, even though the MAC string was already built.
                    if (macString != null && macString.size == 4){
                        // The chosen model's scan name, put back when the label is of another model.
                        val macSsid: String = PrefUtils["MAC_SSID", ""]
                        // back is true only when the label's model text fits the model chosen in
                        // preferences. MODEL 1 accepts any text containing RTL6300, MODEL 2 and 3
                        // also require MODEL_NAME to equal the matched name, and any other MODEL
                        // value rejects the label.
                        val back =
                            when (PrefUtils["MODEL", 0]) {
                                1 -> {
                                    val result = macString[0].contains("RTL6300")
                                    // MAC_SSID is written before the check; a failed check puts
                                    // the old one back.
                                    PrefUtils.put("MAC_SSID", "RTL6300")
                                    result
                                }
                                2 -> {
                                    // Checks run in order and the first contained name wins. That
                                    // name is stored as MAC_SSID even when MODEL_NAME differs, and
                                    // the else branch below restores the old value. Example: text
                                    // "NUQ2000M-1" with MODEL_NAME "NUQ3000M" stores NUQ2000M,
                                    // yields false, and MAC_SSID reverts.
                                    when {
                                        macString[0].contains("NUQ3000M") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ3000M")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ3000M"
                                        }
                                        macString[0].contains("NUQ2000M") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ2000M")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ2000M"
                                        }
                                        macString[0].contains("NUQ2002") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ2002")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ2002"
                                        }
                                        macString[0].contains("NUQ3002M2") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ3002M2")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ3002M2"
                                        }
                                        macString[0].contains("NUQ3003M2") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ3003M2")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ3003M2"
                                        }
                                        else -> {
                                            // No known name appears in the label text, so MAC_SSID
                                            // is not written here.
                                            false
                                        }
                                    }
                                }
                                3 -> {
                                    // Same matching as for MODEL 2; the two branches are
                                    // identical, so a change to one belongs in both.
                                    when {
                                        macString[0].contains("NUQ3000M") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ3000M")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ3000M"
                                        }
                                        macString[0].contains("NUQ2000M") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ2000M")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ2000M"
                                        }
                                        macString[0].contains("NUQ2002") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ2002")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ2002"
                                        }
                                        macString[0].contains("NUQ3002M2") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ3002M2")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ3002M2"
                                        }
                                        macString[0].contains("NUQ3003M2") -> {
                                            PrefUtils.put("MAC_SSID", "NUQ3003M2")
                                            PrefUtils["MODEL_NAME", ""] == "NUQ3003M2"
                                        }
                                        else -> false
                                    }
                                }
                                else -> false
                            }
                       // The MAC and credentials are saved before the Bluetooth step starts, so
                       // they stay in preferences whether or not the connection later succeeds.
                       if (back)
                       {
                           PrefUtils.put("MAC_ADDRESS",macMc)
                           PrefUtils.put("USERNAME",macString[2])
                           PrefUtils.put("PASSWORD",macString?.get(3))
                           LogUtils.i("MAC_ADDRESS${PrefUtils["MAC_ADDRESS", ""]}")
                           // Passes this activity and a callback to scanBlue, and the outcome
                           // arrives only through the callbacks below. If getInstance returns
                           // null, nothing further happens and no dialog is shown.
                           BluetoothRtlManager.getInstance()?.scanBlue(this, object :
                               BluetoothInterface {
                               @SuppressLint("MissingPermission")
                               override fun onDisConnected(
                                   isActiveDisConnected: Boolean,
                                   bleDevice: BleDevice?,
                                   gatt: BluetoothGatt?,
                                   status: Int
                               ) {
                                   // BLUETOOTH_CONNECT is checked before touching the GATT; when
                                   // it is not granted, the method returns and the GATT is left
                                   // open.
                                   if (ActivityCompat.checkSelfPermission(this@StartScanCodeActivity, android.Manifest.permission.BLUETOOTH_CONNECT)
                                       != PackageManager.PERMISSION_GRANTED
                                   ) {
                                       return
                                   }
                                   gatt?.close()
                               }

                               override fun onConnectFail(
                                   bleDevice: BleDevice?,
                                   exception: BleException?
                               ) {
                                   // Pressing OK on the failure dialog relaunches the code scanner
                                   // under REQUEST_CODE, so the whole label check runs again on
                                   // the next result.
                                   DialogUtils.getInstance()?.showGeneralDialog(
                                       this@StartScanCodeActivity,
                                       getString(R.string.connection_dailog_title),
                                       getString(R.string.connection_unsuccessful_des),
                                       getString(R.string.OK)
                                   ) { _, _ ->
                                       startActivityForResult<ScanCodeActivity>(REQUEST_CODE)
                                   }

                               }

                               override fun onConnectSuccess(
                                   bleDevice: BleDevice?,
                                   gatt: BluetoothGatt?,
                                   status: Int
                               ) {
                                   // The flag is set on OduApplication before opening the success
                                   // screen. This activity finishes so back does not return to the
                                   // scanner start.
                                   OduApplication.isNeedShowOduNotFound =true
                                   startActivity<StartScanSuccessActivity>()
                                   finish()
                               }
                           })
                       }else{
                           // Restores the MAC_SSID read before the model check, undoing any value
                           // written by a failed match. MAC_ADDRESS and the credentials are not
                           // saved in this case.
                           PrefUtils.put("MAC_SSID", macSsid)
                           DialogUtils.getInstance()?.showGeneralDialog(
                               this,
                               getString(R.string.match_the_ODU_format_title),
                               getString(R.string.match_the_ODU_format),
                               getString(R.string.OK)
                           ) { _, _ ->

                           }
                       }
                    }else{
                        // Reached when the label has at least two fields but not exactly four.
                        DialogUtils.getInstance()?.showGeneralDialog(
                            this,
                            getString(R.string.match_the_ODU_format_title),
                            getString(R.string.match_the_ODU_format),
                            getString(R.string.OK)
                        ) { _, _ ->

                        }
                    }
                }else{
                    // Reached when the label has fewer than two fields or there is no
                    // result_string at all.
                    DialogUtils.getInstance()?.showGeneralDialog(
                        this,
                        getString(R.string.match_the_ODU_format_title),
                        getString(R.string.match_the_ODU_format),
                        getString(R.string.OK)
                    ) { _, _ ->

                    }
                }

            }else if (type == 2){
                // The scanner could not decode the code, so only a short toast is shown and the
                // user can press the scan button again.
                ToastUtils.showShort(getString(R.string.failed_to_parse))
            }
        }
    }

    private fun getPermissions() {
        // From Android 12 (API 31), BLUETOOTH_CONNECT and BLUETOOTH_SCAN are added to the request.
        // Older versions ask only for the legacy Bluetooth, camera and location permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            rxPermissions.request(
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
                .subscribe {
                    // The subscriber receives a boolean: true launches the code scanner for a
                    // result, and false shows a toast and stays on this screen.
                    if (it){
                        startActivityForResult<ScanCodeActivity>(REQUEST_CODE)
                    }else{
                        ToastUtils.showLong(getString(R.string.permission_denied))
                    }
                }
        else
            rxPermissions.request(
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
                .subscribe {
                if (it){
                    startActivityForResult<ScanCodeActivity>(REQUEST_CODE)
                }else{
                    ToastUtils.showLong(getString(R.string.permission_denied))
                }
            }

    }
}
