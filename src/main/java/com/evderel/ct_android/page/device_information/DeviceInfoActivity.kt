/*
 * Shows the device's IMEI, ICCID, IMSI and MSISDN, read over Bluetooth. Init wires the toolbar's
 * back action, shows loading and sends a DEVICE_INFO request through the shared
 * BluetoothRtlManager. dataObserver watches that manager's deviceInfoItemLiveData and fills the
 * fields from each reply. On destroy the shared LiveData is swapped for a fresh empty one, because
 * LiveData hands its last value to new observers and a later screen would otherwise get this
 * screen's reply at once.
 */
package com.evderel.ct_android.page.device_information

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.DeviceInfoItem
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager

class DeviceInfoActivity : BaseActivity() {

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        getDeviceData()
    }

    override fun dataObserver() {

        BluetoothRtlManager.getInstance()?.deviceInfoItemLiveData?.observe(this){

            // Loading is hidden for every reply, even a failed one.
            hideLoading()

            // A reply whose Status is not the ok string is dropped, so the fields keep their
            // earlier text.
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                updateDeviceInfo(it)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deviceinfo
    }

    //Get device info
     private fun getDeviceData() {
        showLoading()
        BluetoothRtlManager.getInstance()?.write("DEVICE_INFO", BluetoothApiUtils.getDeviceInfo(), this)
    }

    //Toolbar
    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{ finish() }
    }

    // update device info
    private fun updateDeviceInfo(deviceInfoResult: DeviceInfoItem) {
        findViewById<TextView>(R.id.txt_imei).text = deviceInfoResult.Result.imei
        findViewById<TextView>(R.id.txt_iccid).text = deviceInfoResult.Result.iccid
        findViewById<TextView>(R.id.txt_imsi).text = deviceInfoResult.Result.imsi
        findViewById<TextView>(R.id.txt_msimdn).text = deviceInfoResult.Result.msisdn
    }

    override fun onDestroy() {
        super.onDestroy()

        BluetoothRtlManager.getInstance()?.deviceInfoItemLiveData = MutableLiveData<DeviceInfoItem>().apply { }
    }

}
