/*
 * Dialog button handler in which the positive and the negative button both only dismiss the
 * dialog, with no other effect.
 */
package com.evderel.ct_android.page.dashboard

import android.content.DialogInterface

import com.evderel.ct_android.widget.DialogImpl

class DashboardInitClick2Dialog2 : DialogImpl {

    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
