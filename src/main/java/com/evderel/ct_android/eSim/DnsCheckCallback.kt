/*
 * Receives a network-availability flag through compareTo, used here as a one-argument callback;
 * when the flag is false it shows a tip dialog whose buttons NetworkAvailableDialog handles.
 */
package com.evderel.ct_android.eSim

import com.evderel.ct_android.R
import com.evderel.ct_android.widget.DialogUtils

class DnsCheckCallback(private val activity: DownloadingActivity) : Comparable<Boolean> {
    override fun compareTo(available: Boolean): Int {
        if (!available) {
            DialogUtils.getInstance()?.showTipDialog(activity, activity.getString(R.string.Network_is_not_connected_title), activity.getString(R.string.Network_is_not_connected_des), activity.getString(R.string.OK), null, NetworkAvailableDialog(activity))
        }
        // Returns 0 for both true and false, so the result never reports whether the network is
        // up.
        return 0
    }
}
