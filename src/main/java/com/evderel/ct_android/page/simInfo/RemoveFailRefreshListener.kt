/*
 * Confirm of this SimInfoActivity dialog re-requests the eSIM profiles over Bluetooth behind a
 * loading indicator; cancel does nothing.
 */
package com.evderel.ct_android.page.simInfo

import android.content.DialogInterface
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.widget.DialogImpl

class RemoveFailRefreshListener(val activity: SimInfoActivity) : DialogImpl {

    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.showLoading()
        // The count is reset before the write, so the new profile request starts at 0.
        activity.requestESimProfileNum = 0
        BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), activity)
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
