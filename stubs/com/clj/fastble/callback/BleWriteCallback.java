// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
