// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
