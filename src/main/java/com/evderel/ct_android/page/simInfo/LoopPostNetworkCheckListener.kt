/*
 * Confirm first checks reachability with a DNS lookup and only then re-reads the eSIM profiles
 * over Bluetooth. When there is no network, it shows a tip asking the user to connect, with only
 * an OK label given. Cancel just dismisses the dialog.
 */
package com.evderel.ct_android.page.simInfo

import android.content.DialogInterface
import com.evderel.ct_android.R
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.utils.NetWorkUtils
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils

class LoopPostNetworkCheckListener(private val activity: SimInfoActivity) : DialogImpl {

    override fun positiveButton(dialog: DialogInterface, which: Int) {
        // The dialog is closed before the check starts, so the outcome appears as a loading state
        // or as a new dialog.
        dialog.dismiss()

        // The DNS check reports its result through compareTo
        NetWorkUtils.isNetWorkAvailableOfDNS("www.baidu.com", object : Comparable<Boolean> {
            // Receives the availability flag from isNetWorkAvailableOfDNS; the thread it runs on
            // is decided there.
            override fun compareTo(available: Boolean): Int {
                if (available) {
                    activity.showLoading()
                    activity.requestESimProfileNum = 0
                    BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE",
                        BluetoothApiUtils.getESimProfileStr(), activity)
                } else {
                    // The profiles are not read here; the user must confirm again after
                    // connecting.
                    DialogUtils.getInstance()?.showTipDialog(activity,
                        activity.getString(R.string.please_connected_to_network),
                        activity.getString(R.string.please_connected_to_network_des),
                        activity.getString(R.string.OK), null, object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }

                            override fun negativeButton(dialog: DialogInterface, which: Int) {
                            }
                        })
                }
                // Returns 0 whichever branch ran.
                return 0
            }
        })
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
