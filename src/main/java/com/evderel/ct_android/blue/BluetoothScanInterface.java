package com.evderel.ct_android.blue;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * What BluetoothRtlManager tells the nearby-ODU screen while it scans.
 */
public interface BluetoothScanInterface {
    void onScanStarted(boolean success);

    void onLeScan(BleDevice bleDevice);

    void onScanning(BleDevice bleDevice);

    void onScanFinished(List<BleDevice> scanResultList);
}
