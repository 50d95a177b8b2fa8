/*
 * Confirm of a SimInfoActivity dialog restarts the eSIM profile read over Bluetooth after showing
 * loading; the cancel button takes no action.
 */
package com.evderel.ct_android.page.simInfo

import android.content.DialogInterface
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.widget.DialogImpl

class ProfileReadRefreshListener(private val activity: SimInfoActivity) : DialogImpl {

    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        activity.showLoading()
        // Reset before writing, so the new GET_eSIM_PROFILE request begins with the count at 0.
        activity.requestESimProfileNum = 0
        BluetoothRtlManager.getInstance()?.write("GET_eSIM_PROFILE", BluetoothApiUtils.getESimProfileStr(), activity)
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {

    }
}
