/*
 * Shown after an eSIM connection: the next button sends an LTE status request over the Bluetooth
 * manager, and three LiveData observers react to its replies. Profile-list and profile-item
 * replies either send the same status request again or open NetworkAvailableActivity. The status
 * reply stores SIM state in PrefUtils and picks the next screen or an error dialog from its
 * sim_status code. The status LiveData is shared through the BluetoothRtlManager singleton, so it
 * is reset when this activity is destroyed.
 */
package com.evderel.ct_android.eSim

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.ESimProfileItem
import com.evderel.ct_android.bean.ESimProfileListItem
import com.evderel.ct_android.bean.LteStatusItem
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.mount_odu.FindPlaceActivity
import com.evderel.ct_android.page.mount_odu.MFindPlaceActivity
import com.evderel.ct_android.page.pin.EnterPinActivity
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils

import org.jetbrains.anko.startActivity

class ESimConnectSuccessActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_esim_connect_success

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        // The loading indicator stays up until the status reply reaches the
        // lteStatusItemeSimLiveData observer, which calls hideLoading.
        findViewById<Button>(R.id.next).click {
            showLoading()
            BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_eSIM", BluetoothApiUtils.getLteStatusStr(), this)
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // LiveData hands its latest value to each new observer, so a fresh instance keeps the next
        // screen that observes this field from acting at once on this screen's status reply.
        BluetoothRtlManager.getInstance()?.lteStatusItemeSimLiveData = MutableLiveData()
    }

    override fun dataObserver() {
        BluetoothRtlManager.getInstance()?.eSimProfileListItemLiveData?.observe(this, Observer<ESimProfileListItem> {
            // A null reply, a null Result or an empty data list all give a size of 0, so any of
            // them opens NetworkAvailableActivity instead of asking for status.
            if ((it?.Result?.data?.size ?: 0) > 0) {
                BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_eSIM", BluetoothApiUtils.getLteStatusStr(), this)
            } else {
                startActivity<NetworkAvailableActivity>()
            }
        })
        BluetoothRtlManager.getInstance()?.eSimProfileItemLiveData?.observe(this, Observer<ESimProfileItem> {
            // Only an exact "0" opens NetworkAvailableActivity; a null reply or Result gives null,
            // which fails the check and sends the status request.
            if (it?.Result?.class_2 == "0") {
                startActivity<NetworkAvailableActivity>()
            } else {
                BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_eSIM", BluetoothApiUtils.getLteStatusStr(), this)
            }
        })
        BluetoothRtlManager.getInstance()?.lteStatusItemeSimLiveData?.observe(this, Observer<LteStatusItem> {
            hideLoading()
            // Status is matched without regard to case against the ok string resource; on any
            // other status, the only effect is that loading is hidden.
            if (it.Status.equals(getString(R.string.ok), ignoreCase = true)) {
                PrefUtils.put("SIM_STATUS", it.Result.sim_status)
                PrefUtils.put("COUNT_REMAIN_PIN", it.Result.pin)
                PrefUtils.put("COUNT_REMAIN_PUK", it.Result.puk)
                // The error stays empty for codes "1" to "4" and for any code not listed, so only
                // "0", "5", "6" and "7" lead to a dialog.
                var error = ""
                when (it.Result.sim_status) {
                    "0" -> {
                        error = getString(R.string.initial_value)
                    }
                    "1" -> {
                        // Only when this screen was opened with isReconnect true and the user is
                        // logged in does it skip navigation and just finish.
                        if (!intent.getBooleanExtra("isReconnect", false) || !OduApplication.isLogin) {
                            val models: List<String> =
                                PrefUtils.get("IS_INSTALL", arrayListOf<String>())
                            AppManager.getAppManager().finishAllActivity()
                            // If the IS_INSTALL list holds the stored MAC_ADDRESS, the dashboard
                            // opens; otherwise a find-place screen is picked by model name.
                            if (models.contains(PrefUtils.get("MAC_ADDRESS", ""))) {
                                startActivity<DashboardActivity>()
                            } else {
                                // The three named models open MFindPlaceActivity; any other name,
                                // including the empty default, opens FindPlaceActivity.
                                when (PrefUtils.get("MODEL_NAME", "")) {
                                    "NUQ2002", "NUQ3002M2", "NUQ3003M2" -> {
                                        startActivity<MFindPlaceActivity>()
                                    }
                                    else -> {
                                        startActivity<FindPlaceActivity>()
                                    }
                                }
                            }
                        }
                        // This runs on both branches, so the activity always closes for code "1".
                        finish()
                    }
                    "2" -> {
                        // Code "2" takes the same path as code "1".
                        if (!intent.getBooleanExtra("isReconnect", false) || !OduApplication.isLogin) {
                            val models: List<String> =
                                PrefUtils.get("IS_INSTALL", arrayListOf<String>())
                            AppManager.getAppManager().finishAllActivity()
                            if (models.contains(PrefUtils.get("MAC_ADDRESS", ""))) {
                                startActivity<DashboardActivity>()
                            } else {
                                when (PrefUtils.get("MODEL_NAME", "")) {
                                    "NUQ2002", "NUQ3002M2", "NUQ3003M2" -> {
                                        startActivity<MFindPlaceActivity>()
                                    }
                                    else -> {
                                        startActivity<FindPlaceActivity>()
                                    }
                                }
                            }
                        }
                        finish()
                    }
                    "3" -> {
                        // Code "3" opens PIN entry with isPin true, code "4" with isPin false;
                        // isReconnect is passed on unchanged in both.
                        startActivity<EnterPinActivity>("isPin" to true, "isReconnect" to intent.getBooleanExtra("isReconnect", false))
                        finish()
                    }
                    "4" -> {
                        startActivity<EnterPinActivity>("isPin" to false, "isReconnect" to intent.getBooleanExtra("isReconnect", false))
                        finish()
                    }
                    "5" -> {
                        error = getString(R.string.no_sim_card)
                    }
                    "6" -> {
                        error = getString(R.string.sim_error)
                    }
                    "7" -> {
                        error = getString(R.string.invalid_sim_card)
                    }
                }
                if (!TextUtils.isEmpty(error)) {
                    // With MODEL unset the default 1 is used; only a stored 3 shows the fixed eSIM
                    // title and description, leaving the error text unused.
                    if (PrefUtils.get("MODEL", 1) == 3)
                        DialogUtils.getInstance()?.showTipDialog(
                            this,
                            getString(R.string.eSIM_working_title),
                            getString(R.string.eSIM_working_des),
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                // The dialog has no negative label, so only this handler does
                                // anything, and it just closes the dialog.
                                override fun positiveButton(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    return
                                }

                                override fun negativeButton(dialog: DialogInterface, which: Int) {

                                }
                            })
                    else
                        DialogUtils.getInstance()?.showTipDialog(
                            this,
                            getString(R.string.Check_ODU_SIM_card),
                            error,
                            getString(R.string.OK),
                            null,
                            object : DialogImpl {
                                override fun positiveButton(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    return
                                }

                                override fun negativeButton(dialog: DialogInterface, which: Int) {
                                    // 取消
                                }
                            })
                }
            }
        })
    }
}
