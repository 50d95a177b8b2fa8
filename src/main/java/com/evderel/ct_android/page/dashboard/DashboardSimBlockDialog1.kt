/*
 * Dialog button handler whose positive button dismisses the dialog while its negative button takes
 * no action.
 */
package com.evderel.ct_android.page.dashboard

import android.content.DialogInterface

import com.evderel.ct_android.widget.DialogImpl

class DashboardSimBlockDialog1 : DialogImpl {

    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
    }
}
