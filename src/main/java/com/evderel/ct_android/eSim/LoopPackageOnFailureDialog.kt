/*
 * Sends the user from DownloadingActivity to ScanESimCodeActivity when the dialog's positive
 * button is pressed, and does nothing on the negative button.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import com.evderel.ct_android.widget.DialogImpl
import org.jetbrains.anko.startActivity

class LoopPackageOnFailureDialog(private val activity: DownloadingActivity) : DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivity<ScanESimCodeActivity>()
        // Finishing the activity keeps the user from pressing Back into the download screen.
        activity.finish()
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
