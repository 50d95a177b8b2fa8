/*
 * Failure dialog handler: OK dismisses the dialog, opens the scan screen and finishes the download
 * activity; the negative button does nothing.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import com.evderel.ct_android.widget.DialogImpl
import org.jetbrains.anko.startActivity

class ProxyCmdPostFailureDialog(private val activity: DownloadingActivity): DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        activity.startActivity<ScanESimCodeActivity>()
        activity.finish()
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
