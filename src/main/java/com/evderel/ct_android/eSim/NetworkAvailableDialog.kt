/*
 * Handles the tip dialog that DnsCheckCallback shows when the network is unavailable; the positive
 * button opens NetworkAvailableActivity.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import com.evderel.ct_android.widget.DialogImpl
import org.jetbrains.anko.startActivity

class NetworkAvailableDialog(private val activity: DownloadingActivity) : DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivity<NetworkAvailableActivity>()
        // Closes DownloadingActivity so that Back from NetworkAvailableActivity does not return to
        // it.
        activity.finish()
    }

    /**
     * Pressing the negative button causes no navigation.
     */
    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
