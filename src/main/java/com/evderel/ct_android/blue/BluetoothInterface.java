package com.evderel.ct_android.blue;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * What BluetoothRtlManager tells the screen that asked it to connect to an ODU.
 */
public interface BluetoothInterface {
    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);

    void onConnectFail(BleDevice bleDevice, BleException exception);
}
