// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleIndicateCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
