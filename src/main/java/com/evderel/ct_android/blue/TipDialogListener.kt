/*
 * Handles the two buttons of a DialogImpl dialog for a BluetoothRtlManager: the positive button
 * dismisses the dialog and opens LoginActivity from the manager's context.
 */
package com.evderel.ct_android.blue

import android.content.DialogInterface

import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.widget.DialogImpl

import org.jetbrains.anko.startActivity

class TipDialogListener(private val manager: BluetoothRtlManager): DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        manager.showTipDialog
        manager.mContext.startActivity<LoginActivity>()
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
        manager.showTipDialog
    }
}
