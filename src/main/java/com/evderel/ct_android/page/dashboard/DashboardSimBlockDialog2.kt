/*
 * Dialog button handler whose positive button dismisses the dialog and then opens
 * DbEnterPinActivity for a result, while its negative button only dismisses. The intent carries
 * the dashboard's current sim_switch state and the isClickLock flag given at construction. The
 * result comes back to the dashboard under its REQUEST_CODE.
 */
package com.evderel.ct_android.page.dashboard

import android.content.DialogInterface
import android.content.Intent
import android.widget.Switch

import com.evderel.ct_android.R
import com.evderel.ct_android.page.pin.DbEnterPinActivity
import com.evderel.ct_android.widget.DialogImpl

class DashboardSimBlockDialog2(val isClickLock: Boolean,val dashboardActivity: DashboardActivity) : DialogImpl {
    override fun positiveButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Both branches build the same intent, so isClickLock reaches the PIN screen only as an
        // extra.
        if(!isClickLock){
            val intent = Intent(dashboardActivity, DbEnterPinActivity::class.java)
            // The switch is read at click time, so the extra reflects its state when the dialog is
            // confirmed.
            intent.putExtra("isCheck", dashboardActivity.findViewById<Switch>(R.id.sim_switch).isChecked)
            intent.putExtra("isClickLock",isClickLock)
            dashboardActivity.startActivityForResult(intent, dashboardActivity.REQUEST_CODE)
        }else{

            val intent = Intent(dashboardActivity, DbEnterPinActivity::class.java)
            intent.putExtra("isCheck", dashboardActivity.findViewById<Switch>(R.id.sim_switch).isChecked)
            intent.putExtra("isClickLock",isClickLock)
            dashboardActivity.startActivityForResult(intent, dashboardActivity.REQUEST_CODE)
        }
    }

    override fun negativeButton(dialog: DialogInterface, which: Int) {
         dialog.dismiss()
    }
}
