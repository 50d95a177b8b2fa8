/*
 * Drives a screen that reads and writes a device's APN profile over Bluetooth. Requests go out
 * through BluetoothRtlManager write calls, and replies come back through its LiveData fields. At
 * startup a profile query fills the form and chains a second query, and only that second reply
 * removes the loading indicator. Saving sends either an automatic-APN request or, in manual mode,
 * a PUT or POST of the form. A successful set reply in manual mode is followed by an activation
 * request.
 */
package com.evderel.ct_android.page.apnSetting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.utils.TDESUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout

class ApnSettingActivity : BaseActivity() {
    private var isApnEnabled = false
    /**
     * Mode string reported by the device: "1" means automatic APN, and any other value, null
     * included, means manual.
     */
    private var isAuto: String? = null
    /**
     * Mirrors the switch: it is set from isAuto on load and from the switch on each tap.
     */
    private var auto = false
    private var name: String? = ""
    private var user: String? = ""
    private var password: String? = ""
    private var type: String? = ""
    /**
     * Auth code sent to the device: "0" None, "1" PAP, "2" CHAP. It keeps its previous value when
     * an incoming name or code matches none of these.
     */
    private var setType: String? = null
    private var pdn: String? = ""
    private var setApn: String? = ""
    /**
     * Set from the ASKEY_APN_INFO reply; it chooses between the PUT (true) and POST (false) manual
     * save.
     */
    private var isHasMore = false
    override fun getLayoutId(): Int {
        return R.layout.activity_apn_setting
    }

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        getDeviceData()
    }

    override fun dataObserver() {
        // On a non-ok status the switch is put back to the device's mode. On ok with the switch
        // off, loading stays up and PUT_ASKEY_APN_INFO_ACTIVE is sent. With the switch on, the
        // flow ends here.
        BluetoothRtlManager.getInstance()?.setApnItemLiveData?.observe(this, { setApnItem ->
            if (!TextUtils.equals(setApnItem.Status, getString(R.string.ok))) {
                cancelApnSwitchChange()
                hideLoading()
            } else {
                if (!findViewById<Switch>(R.id.apn_switch).isChecked) {
                    BluetoothRtlManager.getInstance()?.write("PUT_ASKEY_APN_INFO_ACTIVE", BluetoothApiUtils.putAskeyAPNInfoActive(), this)
                } else {
                    hideLoading()
                }
            }
        })

        // Always clears loading, but only an ok status shows the success toast, so a failure stays
        // silent.
        BluetoothRtlManager.getInstance()?.askeyApnInfoActiveItemLiveData?.observe(this, {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                ToastUtils.showShort(getString(R.string.setup_successful))
            }
        })

        BluetoothRtlManager.getInstance()?.askeyApnInfoLiveData?.observe(this, {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // A null Result becomes false, so the next manual save uses POST.
                isHasMore = it?.Result ?: false
            }
        })

        // A non-ok status only clears loading. An ok status fills the form, sets the mode and
        // switch, and leaves loading shown while the follow-up query runs.
        BluetoothRtlManager.getInstance()?.apnSettingProfileInfoLiveData?.observe(this, {
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                findViewById<EditText>(R.id.edt_name).setText(it.Result.name)
                findViewById<EditText>(R.id.edt_user).setText(it.Result.user)
                // The password arrives as hex of encrypted bytes: it is turned into bytes,
                // decrypted, then converted from hex back to text. Null or empty leaves the field
                // blank.
                if (it.Result?.pwd.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edt_password).setText("")
                } else {
                    findViewById<EditText>(R.id.edt_password).setText(TDESUtils.hexToString(TDESUtils.decrypt(TDESUtils.hexToByteArray(it.Result?.pwd))))
                }
                // The auth type may arrive either as a name or as its numeric code
                when (it.Result.auth) {
                    "None" -> {
                        setType = "0"
                    }
                    "PAP" -> {
                        setType = "1"
                    }
                    "CHAP" -> {
                        setType = "2"
                    }
                }
                // Example: auth "PAP" gives setType "1" and selects spinner index 1, which assumes
                // the items are ordered None, PAP, CHAP.
                setType?.let { findViewById<Spinner>(R.id.spinner_type).setSelection(it.toInt()) }
                when (it.Result.auth) {
                    "0" -> {
                        setType = "0"
                        findViewById<Spinner>(R.id.spinner_type).setSelection(0)
                    }
                    "1" -> {
                        setType = "1"
                        findViewById<Spinner>(R.id.spinner_type).setSelection(1)
                    }
                    "2" -> {
                        setType = "2"
                        findViewById<Spinner>(R.id.spinner_type).setSelection(2)
                    }
                }
                pdn = it.Result.pdn
                isAuto = it.Result.auto
                updateApnSetting()
                // The listener is attached only after a profile loads, so an earlier tap flips the
                // switch without changing field visibility.
                apn_switchOnClickListener()
                BluetoothRtlManager.getInstance()?.write("ASKEY_APN_INFO", BluetoothApiUtils.getAskeyAPNInfoStr(), this)
            } else {
                hideLoading()
            }

        })
    }

    private fun getDeviceData() {
        showLoading()
        BluetoothRtlManager.getInstance()?.write("APN_SETTINGS_INFO", BluetoothApiUtils.getAPNSettingProfileInfoStr(), this)
    }

    /**
     * Example: isAuto "1" checks the switch and hides the manual fields. Any other value unchecks
     * it and shows them.
     */
    private fun updateApnSetting() {
        if ("1" == isAuto) {
            auto = true
            settingList(false)
            setApn = "1"
        } else {
            auto = false
            settingList(true)
            setApn = "0"
        }
        findViewById<Switch>(R.id.apn_switch)?.isChecked = auto
    }

    private fun initToolbar() {
        val mToolBar = findViewById<Toolbar>(R.id.toolbar)
        val mTxtSave = findViewById<TextView>(R.id.btn_save)
        mToolBar.setNavigationOnClickListener {
            finish()
        }

        // The form is read before any request goes out. In auto mode every profile field is sent
        // empty, so the form values are ignored.
        mTxtSave.setOnClickListener {
            getSettingInfo()
            showLoading()
            if (findViewById<Switch>(R.id.apn_switch).isChecked) {
                BluetoothRtlManager.getInstance()?.write("SET_APN", BluetoothApiUtils.setAPNStr("1", "", "", "", "", "10"), this)
            } else {
                // Both branches send the fixed profile name "profile_forApp", the encrypted
                // password and the auth code.
                if (isHasMore) {
                    BluetoothRtlManager.getInstance()?.write(
                        "PUT_ASKEY_APN_INFO_MORE",
                        BluetoothApiUtils.setAskeyApnInfoMore(
                            "profile_forApp",
                            name ?: "",
                            user ?: "",
                            TDESUtils.encrypt(password ?: ""),
                            setType ?: "",
                            pdn ?: ""
                        ),
                        this
                    )
                } else {
                    BluetoothRtlManager.getInstance()?.write(
                        "POST_ASKEY_APN_INFO_SINGLE",
                        BluetoothApiUtils.setAskeyApnInfoSingle("profile_forApp", name ?: "", user ?: "", TDESUtils.encrypt(password ?: ""), setType ?: "", pdn ?: ""),
                        this
                    )
                }
            }
        }
    }

    private fun apn_switchOnClickListener() {
        // Tapping only changes visibility; nothing reaches the device until save is pressed.
        findViewById<Switch>(R.id.apn_switch).setOnClickListener {
            auto = findViewById<Switch>(R.id.apn_switch).isChecked
            settingList(!auto)
        }
    }

    private fun getSettingInfo() {
        name = findViewById<EditText>(R.id.edt_name).text.toString()
        user = findViewById<EditText>(R.id.edt_user).text.toString()
        password = findViewById<EditText>(R.id.edt_password).text.toString()
        if (name == null) {
            name = ""
        }
        if (user == null) {
            user = ""
        }
        if (password == null) {
            password = ""
        }
        // A label other than None, PAP or CHAP leaves setType unchanged.
        type = findViewById<Spinner>(R.id.spinner_type)!!.selectedItem.toString()
        when (type) {
            "None" -> {
                setType = "0"
            }
            "PAP" -> {
                setType = "1"
            }
            "CHAP" -> {
                setType = "2"
            }
        }
    }

    /**
     * true shows every manual-profile input and label, and false hides them with GONE so they take
     * no space.
     */
    private fun settingList(isOpen: Boolean) {
        if (isOpen) {
            findViewById<TextInputLayout>(R.id.layout_name)?.visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.layout_user)?.visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.layout_psw)?.visibility = View.VISIBLE
            findViewById<Spinner>(R.id.spinner_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_user).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_psw).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtType).visibility = View.VISIBLE
            findViewById<Spinner>(R.id.spinner_type).visibility = View.VISIBLE
            findViewById<View>(R.id.authTypeUnderLine).visibility = View.VISIBLE
        } else {
            findViewById<TextInputLayout>(R.id.layout_name)?.visibility = View.GONE
            findViewById<TextInputLayout>(R.id.layout_user)?.visibility = View.GONE
            findViewById<TextInputLayout>(R.id.layout_psw)?.visibility = View.GONE
            findViewById<Spinner>(R.id.spinner_type).visibility = View.GONE
            findViewById<TextView>(R.id.txt_name).visibility = View.GONE
            findViewById<TextView>(R.id.txt_user).visibility = View.GONE
            findViewById<TextView>(R.id.txt_psw).visibility = View.GONE
            findViewById<TextView>(R.id.txtType).visibility = View.GONE
            findViewById<Spinner>(R.id.spinner_type).visibility = View.GONE
            findViewById<View>(R.id.authTypeUnderLine).visibility = View.GONE
        }
    }

    /**
     * Called after a failed set so the switch again shows the mode the device last reported.
     */
    private fun cancelApnSwitchChange() {
        isApnEnabled = "1" == isAuto
        findViewById<Switch>(R.id.apn_switch).isChecked = isApnEnabled
    }

    override fun onDestroy() {
        super.onDestroy()
        // LiveData hands its latest value to a new observer, so replacing these fields keeps a
        // later screen from receiving this screen's old replies.
        BluetoothRtlManager.getInstance()?.setApnItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.apnSettingProfileInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.askeyApnInfoActiveItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.askeyApnInfoLiveData = MutableLiveData()
    }

}
