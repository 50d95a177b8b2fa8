/*
 * Reads and shows the device's network (APN) settings over the Bluetooth link and opens the
 * matching APN editor. Each resume writes an LTE status request, and its reply stores PIN/PUK
 * counts and then sends one of three follow-up requests, chosen by the stored MODEL and
 * MODEL_NAME. The follow-up replies fill pdn, auto, type, idx and tLteProfileItem and refresh the
 * PDN label; the profile-index path chains one more request for the LTE profile. The row click
 * uses the same model branching to pick the editor and passes it that state.
 */
package com.evderel.ct_android.page.network_settings

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.TLteProfileItem
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.page.apnSetting.ApnSettingActivity
import com.evderel.ct_android.page.apnSetting.ESimApnSettingActivity
import com.evderel.ct_android.page.apnSetting.TESimApnSettingActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.blankj.utilcode.util.LogUtils
import com.nx.kv.commonutils.PrefUtils
import org.jetbrains.anko.startActivity

class NetworkSettingsActivity : BaseActivity() {
    private var builder: AlertDialog.Builder? = null

    private var pdn: String? = null
    private var auto: String? = null
    private var type: String? = null
    private var eid: String? = null
    /**
     * Set only by the LTE profile reply, so it stays null until that reply arrives and is then
     * passed as is to the profile-based editor.
     */
    private var tLteProfileItem: TLteProfileItem? = null
    /**
     * Profile index from the last index reply; stays 0 until one arrives.
     */
    private var idx: Int = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_network_settings
    }

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()

        // Created once here and reused by showDialog, which dereferences it with !!, so showDialog
        // must not run before init.
        builder = AlertDialog.Builder(this)

        autoApnOnClickListener()
    }

    override fun dataObserver() {
        // Observers are bound to this activity's lifecycle, so replies are delivered only while it
        // is active.
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveSimInfoData?.observe(this, Observer {
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                PrefUtils.put("COUNT_REMAIN_PIN", it.Result?.pin)
                PrefUtils.put("COUNT_REMAIN_PUK", it.Result?.puk)

                // Model 1 uses the plain APN settings; models 2 and 3 use eSIM settings or the profile index, by model name
                when (PrefUtils.get("MODEL", 1)) {
                    1 -> {
                        BluetoothRtlManager.getInstance()?.write("APN_SETTINGS_SIM_INFO", BluetoothApiUtils.getAPNSettingSimInfoStr(), this)
                    }
                    2, 3 -> {
                        // The four listed names get the profile-index request, and any other name
                        // under model 2 or 3 gets the eSIM APN request. A MODEL value other than
                        // 1, 2 or 3 sends nothing.
                        if (PrefUtils.get("MODEL_NAME", "") != "NUQ2000M" && PrefUtils.get("MODEL_NAME", "") != "NUQ2002" && PrefUtils.get("MODEL_NAME", "")  != "NUQ3002M2" && PrefUtils.get("MODEL_NAME", "") != "NUQ3003M2")
                            BluetoothRtlManager.getInstance()?.write("eSIM_APN_SETTINGS_SIM_INFO", BluetoothApiUtils.getESimAPNSettingSimInfoStr(), this)
                        else
                            BluetoothRtlManager.getInstance()?.write("GET_APN_PROFILE_INDEX_STR", BluetoothApiUtils.getAPNProfileIndexStr(), this)
                    }
                }
            } else {
                // A non-ok status sends no follow-up request, so loading is ended here.
                hideLoading()
            }
        })


        BluetoothRtlManager.getInstance()?.apnSetApnItemSimInfoLiveData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // When the reply has a pdn, type keeps the raw code while pdn is overwritten with
                // a label by updatePdnType; for example, "4" leaves type as "4" and pdn as "IPv4
                // Only".
                if (it.Result?.pdn != null) {
                    pdn = it.Result?.pdn
                    auto = it.Result?.auto
                    type = it.Result?.pdn

                    //show updated pdn type
                    updatePdnType(pdn)
                    Log.i("SimStatus-TAG", "M - set pdnType:" + pdn)
                    // Stored so the APN row click can read it as the isAuto extra.
                    PrefUtils.put("AUTO", auto)
                }
            }
            LogUtils.i("model" + PrefUtils.get("MODEL", 1))
        })

        BluetoothRtlManager.getInstance()?.eSimApnSettingSimInfoLiveData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // eSIM replies carry the PDN code in type rather than pdn; otherwise this follows
                // the handler above.
                if (it.Result?.type != null) {
                    pdn = it.Result?.type
                    auto = it.Result?.auto
                    type = it.Result?.type
                    //show updated pdn type
                    updatePdnType(pdn)
                    Log.i("SimStatus-TAG", "M - set pdnType:" + pdn)
                    PrefUtils.put("AUTO", auto)
                }
            }
            LogUtils.i("model" + PrefUtils.get("MODEL", 1))
        })

        BluetoothRtlManager.getInstance()?.tProfileIndexItemLiveData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // Profile index "0" means automatic APN
                auto = if (it?.Result?.profile_index == "0") "1" else "0"
                PrefUtils.put("AUTO", auto)
                // A null index gives 0.
                idx = it?.Result?.profile_index?.toInt() ?: 0

                // Chains the profile request for that index; a null index sends an empty string.
                BluetoothRtlManager.getInstance()?.write("GET_LTE_PROFILE_STR", BluetoothApiUtils.getLteProfileStr(it?.Result?.profile_index ?: ""), this)
            }

        })

        BluetoothRtlManager.getInstance()?.tLteProfileItemLiveData?.observe(this, Observer {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // This local shadows the type field, so the field is not changed by this reply.
                var type = it?.Result?.type
                updatePdnType(type)
                // Keeps the whole reply for the profile-based editor.
                tLteProfileItem = it
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Running on every resume also refreshes the values after returning from an APN editor.
        getNetData()
    }


    private fun getNetData() {
        showLoading()
        BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_SIM_INFO", BluetoothApiUtils.getLteStatusStr(), this)
    }


    private fun autoApnOnClickListener() {
        findViewById<ConstraintLayout>(R.id.apn_setting).setOnClickListener {
            when (PrefUtils.get("MODEL", 1)) {
                1 -> {
                    // Passes the raw PDN code and the stored AUTO flag, defaulting to "0".
                    startActivity<ApnSettingActivity>("type" to type, "isAuto" to PrefUtils.get("AUTO", "0"))
                }
                2, 3 -> {
                    if (PrefUtils.get("MODEL_NAME", "") != "NUQ2000M" && PrefUtils.get("MODEL_NAME", "") != "NUQ2002" && PrefUtils.get("MODEL_NAME", "") != "NUQ3002M2" && PrefUtils.get("MODEL_NAME", "") != "NUQ3003M2")
                        startActivity<ESimApnSettingActivity>("type" to type, "isAuto" to PrefUtils.get("AUTO", "0"))
                    else
                        startActivity<TESimApnSettingActivity>("lteProfileItem" to tLteProfileItem, "isAuto" to PrefUtils.get("AUTO", "0"),"idx" to idx)
                }
            }

        }
    }


    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

    }

    /**
     * Maps a PDN code to a label and also writes it into the pdn field. "10" gives "IPv4+v6", and
     * any other value, including null, gives "n/a".
     */
    private fun updatePdnType(type: String?) {
        pdn = when (type) {
            "4" -> "IPv4 Only"
            "6" -> "IPv6 Only"
            "10" -> "IPv4+v6"
            else -> {
                "n/a"
            }
        }
        findViewById<TextView>(R.id.txt_pdn_type).text = pdn
    }

    /**
     * Changes only the field; the AUTO preference is not updated.
     */
    fun updateSwitchApn(isAuto: String?) {
        auto = isAuto
    }

    fun showDialog(title: String, msg: String?) {
        Log.i("dialog", "show dialog")
        builder!!.setMessage(msg)
            .setTitle(title)
            .setPositiveButton(getString(R.string.OK)) { dialog, id ->
                if (title.contains("disrupt")) {
                    startActivity<LoginActivity>("isReconnect" to false)
                }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Lets other code post work to this activity's UI thread.
     */
    fun runOnMainThread(task: Runnable?) {
        runOnUiThread(task)
    }

    override fun onDestroy() {
        super.onDestroy()
        // New instances mean a later observer does not receive the last values from this screen.
        // eidItemLiveData is reset as well, though nothing here observes it.
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveSimInfoData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.apnSetApnItemSimInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimApnSettingSimInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eidItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tProfileIndexItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tLteProfileItemLiveData = MutableLiveData()
    }
}
