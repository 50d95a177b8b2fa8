// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleRssiCallback {

    public abstract void onRssiFailure(BleException exception);

    public abstract void onRssiSuccess(int rssi);
}
