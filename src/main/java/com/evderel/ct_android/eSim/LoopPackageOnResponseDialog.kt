/*
 * Handles the buttons of a DownloadingActivity dialog: positive dismisses it, starts
 * ScanESimCodeActivity and finishes the activity.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import com.evderel.ct_android.widget.DialogImpl
import org.jetbrains.anko.startActivity

class LoopPackageOnResponseDialog(private val activity: DownloadingActivity) : DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivity<ScanESimCodeActivity>()
        activity.finish()
    }

    /**
     * The negative button is left without any action.
     */
    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
