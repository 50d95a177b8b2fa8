/*
 * Handles the buttons of a confirmation dialog. Confirming closes the dialog, shows the activity's
 * loading state and sends a GET_eSIM_PROFILE request over Bluetooth.
 */
package com.evderel.ct_android.page.simInfo

import android.content.DialogInterface
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.widget.DialogImpl

class RemoveEnabledESimDialogListener(private val activity:SimInfoActivity) : DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        activity.showLoading()
        // This is reset to 0 before the request is written.
        activity.requestESimProfileNum = 0
        // If getInstance() returns null, the safe call skips the write and nothing is sent.
        BluetoothRtlManager.getInstance()?.write(
            "GET_eSIM_PROFILE",
            BluetoothApiUtils.getESimProfileStr(),
            activity)
    }

    /**
     * Cancel does nothing here.
     */
    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
