package com.evderel.ct_android.utils

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evderel.ct_android.bean.BluetoothItem
import org.greenrobot.eventbus.EventBus

/**
 * Posts BluetoothItem(true/false) on EventBus when the Bluetooth adapter has turned on or off.
 */
class BluetoothMonitorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> EventBus.getDefault().post(BluetoothItem(true))
                BluetoothAdapter.STATE_OFF -> EventBus.getDefault().post(BluetoothItem(false))
            }
        }
    }
}
