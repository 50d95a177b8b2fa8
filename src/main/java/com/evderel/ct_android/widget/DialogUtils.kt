package com.evderel.ct_android.widget

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class DialogUtils {

    companion object {

        private var mInstance: DialogUtils? = null

        fun getInstance(): DialogUtils? {
            // Lazily builds one shared instance; the class holds no state, so every caller gets
            // the same object.
            if (mInstance == null) {
                synchronized(DialogUtils::class.java) {
                    // Checked again inside the lock so two threads that both passed the first
                    // check create only one instance.
                    if (mInstance == null) {
                        mInstance = DialogUtils()
                    }
                }
            }
            return mInstance
        }
    }

    /**
     * Show the dialog for multiple options of the  prompt box,
     * @param context
     * @param title
     * @param msg
     * @param positiveStr
     * @param negativeStr
     * @param dialogImpl The callback identifies the "Yes" and "Cancel" operations
     */
     fun showTipDialog(
        context: Context, title: String?, msg: String?,
        positiveStr: String?, negativeStr: String?, dialogImpl: DialogImpl
    ): AlertDialog {
        // Not cancelable: back and outside touches are ignored, so the dialog closes only through
        // a button and exactly one callback runs. The shown dialog is returned so the caller can
        // dismiss it.
        return AlertDialog.Builder(context).setMessage(msg).setTitle(title)
            .setCancelable(false).setPositiveButton(positiveStr) { di, which ->
                dialogImpl.positiveButton(di, which)
                // The callback runs first, while the dialog is still showing.
                di.dismiss()
            }
            .setNegativeButton(negativeStr) { di, which ->
                dialogImpl.negativeButton(di, which)
                di.dismiss()
            }.show()
    }

    /**
     * A common tips for general info prompt box operation, you need to set the Click event
     * @param context
     * @param title
     * @param msg
     * @param btnTxt
     * @param toDo
     */
    fun showGeneralDialog(
        context: Context, title: String?, msg: String?,
        btnTxt: String?, toDo: DialogInterface.OnClickListener?
    ) {
        AlertDialog.Builder(context).setMessage(msg).setTitle(title)
            .setCancelable(false).setPositiveButton(btnTxt, toDo).show()
    }

    /**
     * General tips for two button operation,  positive and negative will set the click event to the two buttons
     * @param context
     * @param title
     * @param msg
     * @param nBtnTxt
     * @param nToDo
     * @param pBtnTxt
     * @param pToDo
     */
    fun twoBtnGeneralDialog(
        context: Context, title: String?, msg: String?, nBtnTxt: String?,
        nToDo: DialogInterface.OnClickListener?, pBtnTxt: String?,
        pToDo: DialogInterface.OnClickListener?
    ) {
        // Not cancelable, so the dialog ends only through one of the two buttons.
        AlertDialog.Builder(context).setTitle(title).setMessage(msg)
            .setCancelable(false).setNegativeButton(nBtnTxt, nToDo)
            .setPositiveButton(pBtnTxt, pToDo)
            .show()
    }
}
