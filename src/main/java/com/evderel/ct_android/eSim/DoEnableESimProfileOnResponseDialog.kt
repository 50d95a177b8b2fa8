/*
 * Handles the buttons of a dialog shown over DownloadingActivity: the positive button goes to
 * ScanESimCodeActivity, and the negative button does nothing.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import com.evderel.ct_android.widget.DialogImpl
import org.jetbrains.anko.startActivity

class DoEnableESimProfileOnResponseDialog(private val activity: DownloadingActivity) : DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivity<ScanESimCodeActivity>()
        // Finishing after the start removes DownloadingActivity from the back stack, so Back does
        // not return to it.
        activity.finish()
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
