/*
 * Button handler for a tip dialog: OK dismisses it, starts ScanESimCodeActivity with no extras and
 * finishes DownloadingActivity so the scan screen replaces it; the other button does nothing.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import com.evderel.ct_android.widget.DialogImpl
import org.jetbrains.anko.internals.AnkoInternals

class DataObserver52Dialog internal constructor(private val activity: DownloadingActivity) : DialogImpl {
    override fun negativeButton(dialog: DialogInterface, which: Int) {}
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        AnkoInternals.internalStartActivity(activity, ScanESimCodeActivity::class.java, arrayOf())
        activity.finish()
    }
}
