// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Every advertisement seen, before the scan rule filters it. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** Once for each device that passes the scan rule. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
