/*
 * Lets the user view and edit the APN settings of an eSIM profile on a Bluetooth-connected device,
 * by sending named commands through BluetoothRtlManager and reacting to the replies on its
 * LiveData fields. On start it asks for the current profile index, then that profile's settings,
 * fills the form from the reply and sets the switch from the isAuto extra. Saving with the switch
 * on sends one settings command. With it off, the manual fields are written, the profile index is
 * set, and then the settings command is sent with "0", each step starting only after the previous
 * reply has status ok. A loading dialog covers each chain and is hidden on the first failing reply
 * or at the end.
 */
package com.evderel.ct_android.page.apnSetting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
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
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.nx.kv.commonutils.PrefUtils

/**
 * Holds form values between reading the widgets and building commands; setType, pdn, profileName
 * and idx are filled from device replies and reused when saving.
 */
class ESimApnSettingActivity : BaseActivity() {

    private var setApn: String? = null
    private var user: String? = null
    private var password: String? = null
    private var name: String? = null
    private var type: String? = null
    private var isHasMore = false
    /**
     * Raw isAuto extra; only the value "1" puts the switch on in updateApnSetting.
     */
    private var isAuto: String? = null
    /**
     * Starts as the type extra; the single profile reply overwrites it, the list reply fills it
     * only when empty, and every settings command sends it.
     */
    private var pdn: String? = null
    /**
     * Auth code "0" to "3", used both as the spinner position and as the value sent to the device;
     * it keeps its last value when a reply or the spinner gives an unknown method.
     */
    private var setType: String? = null
    private var auto = false
    /**
     * Tracks the switch state that cancelApnSwitchChange flips; updateApnSetting sets it from
     * isAuto.
     */
    private var isApnEnabled = false
    /**
     * Profile index from the device's index reply; picks the list entry and addresses the writes
     * when saving.
     */
    private var idx:Int = 0

    /**
     * Sent when saving if no reply has replaced it; a reply without a name sets it to an empty
     * string rather than back to this value.
     */
    private var profileName = "profile_forAPP"

    /**
     * The extras are read before getDeviceData starts the request chain, because the replies and
     * updateApnSetting read isAuto and pdn.
     */
    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        isAuto = intent.getStringExtra("isAuto")
        pdn = intent.getStringExtra("type")

        getDeviceData()
    }

    override fun getLayoutId() = R.layout.activity_esim_apn_setting

    /**
     * Each observer handles one reply type; observe(this) delivers on the main thread while the
     * activity is at least started, so the handlers can touch views directly.
     */
    override fun dataObserver() {
        BluetoothRtlManager.getInstance()?.setApnItemLiveData?.observe(this) {

            // A missing reply or status counts as failure: the last switch toggle is undone and
            // the dialog hidden.
            if (!TextUtils.equals(
                    it?.Status ?: "", getString(R.string.ok)
                )
            ) {
                cancelApnSwitchChange()
                hideLoading()
                return@observe
            }

            // With the switch off, a second command activates the manual APN and its reply ends
            // the loading; with it on, the chain stops here.
            if (!findViewById<Switch>(R.id.apn_switch).isChecked) {
                BluetoothRtlManager.getInstance()
                    ?.write("PUT_ASKEY_APN_INFO_ACTIVE", BluetoothApiUtils.putAskeyAPNInfoActive(), this)
            } else {
                hideLoading()
            }
        }

        // Last step of that activation chain; only an ok status shows the success toast, any other
        // just removes the dialog.
        BluetoothRtlManager.getInstance()?.askeyApnInfoActiveItemLiveData?.observe(this) {
            hideLoading()
            if (TextUtils.equals(it?.Status ?: "", getString(R.string.ok))) {
                ToastUtils.showShort(getString(R.string.setup_successful))
            }
        }

        BluetoothRtlManager.getInstance()?.eSimApnSettingProfileInfoLiveData?.observe(this) {
            hideLoading()
            LogUtils.i(GsonUtils.toJson(it))
            if (TextUtils.equals(
                    it?.Status ?: "", getString(R.string.ok)
                )
            ) {

                profileName = it.Result?.profile_name ?: ""
                findViewById<EditText>(R.id.edt_name).setText(it.Result?.apn_name ?: "")
                findViewById<EditText>(R.id.edt_user).setText(it.Result?.apn_user ?: "")
                if (it.Result?.apn_password.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edt_password).setText("")
                } else {
                    // The password arrives as hex of encrypted bytes: it is turned into bytes,
                    // decrypted by TDESUtils, and the result read back as hex text before it is
                    // shown.
                    findViewById<EditText>(R.id.edt_password).setText(
                        TDESUtils.hexToString(
                            TDESUtils.decrypt(TDESUtils.hexToByteArray(it.Result?.apn_password))
                        )
                    )
                }

                // Auth method may come as a name or as a numeric code
                when (it.Result?.apn_auth_method) {
                    "PAP" -> setType = "1"

                    "CHAP" -> setType = "2"

                    "None" -> setType = "0"

                    "PAP+CHAP" -> setType = "3"
                }
                // Named methods are applied here, e.g. "CHAP" gives setType "2" and spinner
                // position 2; numeric codes are handled by the next when, e.g. "3" selects
                // position 3. getSettingInfo maps the selected text back to the same code.
                setType?.let { findViewById<Spinner>(R.id.spinner_type).setSelection(it.toInt()) }
                when (it.Result?.apn_auth_method) {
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
                    "3" -> {
                        setType = "3"
                        findViewById<Spinner>(R.id.spinner_type).setSelection(3)
                    }
                }

                // Unlike the list reply, this one always replaces pdn, with an empty string when
                // the reply has none.
                pdn = it.Result?.type ?: ""

                // Switch and field visibility are set from isAuto only after the fields are
                // filled; the row listener is attached again on every ok reply, replacing the
                // previous one.
                updateApnSetting()
                apn_switchOnClickListener()
            }
        }

        BluetoothRtlManager.getInstance()?.eSimApnSettingProfileListInfoLiveData?.observe(this){
            hideLoading()
            LogUtils.i(GsonUtils.toJson(it))
            if (TextUtils.equals(
                    it?.Status ?: "", getString(R.string.ok)
                )
            ) {


                // Same handling as the single profile reply, but the entry is taken from the list
                // at position idx, e.g. idx 1 reads the second entry.
                profileName = it?.Result?.data!![idx]?.profile_name ?: ""
                findViewById<EditText>(R.id.edt_name).setText(it.Result?.data!![idx].apn_name ?: "")
                findViewById<EditText>(R.id.edt_user).setText(it.Result?.data!![idx].apn_user ?: "")
                if (it.Result?.data!![idx]?.apn_password.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edt_password).setText("")
                } else {
                    findViewById<EditText>(R.id.edt_password).setText(
                        TDESUtils.hexToString(
                            TDESUtils.decrypt(TDESUtils.hexToByteArray(it.Result?.data!![idx]?.apn_password))
                        )
                    )
                }

                // Auth method may come as a name or as a numeric code
                when (it.Result?.data!![idx]?.apn_auth_method) {
                    "PAP" -> setType = "1"

                    "CHAP" -> setType = "2"

                    "None" -> setType = "0"

                    "PAP+CHAP" -> setType = "3"
                }
                setType?.let { findViewById<Spinner>(R.id.spinner_type).setSelection(it.toInt()) }
                when (it.Result?.data!![idx]?.apn_auth_method) {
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
                    "3" -> {
                        setType = "3"
                        findViewById<Spinner>(R.id.spinner_type).setSelection(3)
                    }
                }

                // A pdn from the type extra is kept; the entry's type is used only when no extra
                // was given or it was empty.
                if (pdn.isNullOrEmpty() || pdn == null) {
                    pdn = it.Result?.data!![idx]?.type ?: ""
                }

                updateApnSetting()
                apn_switchOnClickListener()
            }
        }

        BluetoothRtlManager.getInstance()?.putESimApnSettingSimInfoLiveData?.observe(this) {
            hideLoading()
            if (TextUtils.equals(it?.Status ?: "", getString(R.string.ok))) {
                // The stored flag follows the switch when the reply arrives; e.g. after the manual
                // chain the switch is off, so AUTO is stored as "0".
                auto = findViewById<Switch>(R.id.apn_switch).isChecked
                PrefUtils.put("AUTO", if (auto) "1" else "0")
                ToastUtils.showShort(getString(R.string.setup_successful))
            }
        }

        BluetoothRtlManager.getInstance()?.putESimAskeyApnInfoLiveData?.observe(this) {
            if (TextUtils.equals(it?.Status ?: "", getString(R.string.ok))) {
                // Second step of the manual save: the profile index is sent with idx as is, while
                // the field write used idx + 1; e.g. idx 0 sent "1" there and sends "0" here.
                BluetoothRtlManager.getInstance()
                    ?.write("eSIM_PROFILE_INDEX_INFO_NEW", BluetoothApiUtils.setESimApnInfoIndex(idx.toString()), this)
            } else {
                hideLoading()
            }
        }

        BluetoothRtlManager.getInstance()?.eSimProfileSetIndexLiveData?.observe(this) {
            // Third step of the manual save; a failed status or missing reply ends the chain with
            // only the dialog hidden.
            if (TextUtils.equals(it?.Status, getString(R.string.ok))) {
                // The manual entry is in use: the ODU leaves automatic APN, and that reply tells the user.
                BluetoothRtlManager.getInstance()?.write("PUT_SETTINGS_INFO", BluetoothApiUtils.putESimAPNSettingSimInfoStr("0", pdn ?: ""), this)
            } else {
                hideLoading()
            }
        }

        BluetoothRtlManager.getInstance()?.eSimProfileIndexInfoLiveData?.observe(this) {
            if (TextUtils.equals(it?.Status, getString(R.string.ok))) {
                // A reply without an index selects profile 0; the index is stored before the
                // profile request so later replies and saves use it.
                idx = it.Result?.idx?.let { it.toInt() }?:0
                BluetoothRtlManager.getInstance()?.write("eSIM_APN_SETTINGS_Profile_INFO",BluetoothApiUtils.getESimAPNSettingProfileInfoStr(),this)
            } else {
                hideLoading()
            }
        }
    }

    /**
     * First link of the load chain; the dialog stays up until a profile reply or a failed index
     * reply hides it.
     */
    private fun getDeviceData() {
        showLoading()
        BluetoothRtlManager.getInstance()
            ?.write("eSIM_APN_SETTINGS_Profile_INDEX", BluetoothApiUtils.getESimProfileIndexStr(), this)
    }

    /**
     * The isAuto extra alone decides the state: "1" turns the switch on and hides the manual
     * fields, anything else, including null, turns it off and shows them. settingList shows the
     * manual fields when its argument is true.
     */
    private fun updateApnSetting() {
        if ("1" == isAuto) {
            auto = true
            setApn = "1"
            settingList(auto = false)
            isApnEnabled = true
        } else {
            auto = false
            setApn = "0"
            settingList(auto = true)
            isApnEnabled = false
        }

        findViewById<Switch>(R.id.apn_switch)?.isChecked = auto

    }

    private fun initToolbar() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val btn_save = findViewById<TextView>(R.id.btn_save)
        toolbar.setNavigationOnClickListener { finish() }

        // The widget values are read into fields first because both branches build their command
        // from them.
        btn_save.setOnClickListener {
            getSettingInfo()
            LogUtils.i(intent.getStringExtra("isAuto"))
            LogUtils.i(if (findViewById<Switch>(R.id.apn_switch).isChecked) "1" else "0")

            // Switch on: a single settings command with "1"; its reply is handled by the
            // putESimApnSettingSimInfo observer.
            if (findViewById<Switch>(R.id.apn_switch).isChecked) { //active Apn

                showLoading()
                BluetoothRtlManager.getInstance()?.write(
                    "PUT_SETTINGS_INFO",
                    BluetoothApiUtils.putESimAPNSettingSimInfoStr(
                        if (findViewById<Switch>(R.id.apn_switch).isChecked) "1" else "0",
                        pdn ?: ""
                    ),
                    this
                )

            } else {
                showLoading()
                // Switch off: the manual fields are written first and the chain continues in the
                // putESimAskeyApnInfo observer. The password is encrypted here, the reverse of the
                // decrypt done when loading.
                BluetoothRtlManager.getInstance()
                    ?.write(
                        "PUT_eSIM_ASKEY_APN_INFO",
                        BluetoothApiUtils.setESimAskeyApnInfo(
                            (idx+1).toString(),
                            profileName?:"",
                            name ?: "",
                            user ?: "",
                            TDESUtils.encrypt(password ?: ""),
                            setType ?: "",
                            pdn ?: ""
                        ),
                        this
                    )


            }
        }
    }

    /**
     * Clicks on the row flip the switch through cancelApnSwitchChange and show the manual fields
     * only when it ends up off; nothing is sent until Save.
     */
    private fun apn_switchOnClickListener() {

        findViewById<RelativeLayout>(R.id.r_switch).setOnClickListener {
            cancelApnSwitchChange()
            settingList(auto = !findViewById<Switch>(R.id.apn_switch).isChecked)

        }
    }

    /**
     * Reads the typed values and maps the spinner text back to the code that loading uses as
     * position, e.g. "PAP+CHAP" gives "3".
     */
    private fun getSettingInfo() {
        name = findViewById<EditText>(R.id.edt_name).text.toString()
        user = findViewById<EditText>(R.id.edt_user).text.toString()
        password = findViewById<EditText>(R.id.edt_password).text.toString()
        val pwd = findViewById<EditText>(R.id.edt_password).text.toString()
        if (name == null) name = ""
        if (user == null) user = ""
        if (pwd == null) password = ""
        val spinner = findViewById<Spinner>(R.id.spinner_type)
        type = spinner.selectedItem.toString()

        when (type) {
            "PAP" -> setType = "1"

            "CHAP" -> setType = "2"

            "None" -> setType = "0"

            "PAP+CHAP" -> setType = "3"
        }
    }

    /**
     * Shows or hides all manual APN widgets together; true shows them.
     */
    private fun settingList(auto: Boolean) {

        if (auto) {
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
            findViewById<Spinner>(R.id.spinner_type)?.visibility = View.GONE


            findViewById<TextView>(R.id.txt_name).visibility = View.GONE
            findViewById<TextView>(R.id.txt_user).visibility = View.GONE
            findViewById<TextView>(R.id.txt_psw).visibility = View.GONE
            findViewById<TextView>(R.id.txtType).visibility = View.GONE
            findViewById<Spinner>(R.id.spinner_type).visibility = View.GONE
            findViewById<View>(R.id.authTypeUnderLine).visibility = View.GONE
        }
    }

    /**
     * Flips the tracked state and pushes it to the switch, so a second call restores the first
     * state; used both for row clicks and to undo after a failed reply.
     */
    private fun cancelApnSwitchChange() {
        isApnEnabled = !isApnEnabled
        findViewById<Switch>(R.id.apn_switch).isChecked = isApnEnabled
    }

    /**
     * Each LiveData is replaced with an empty one, so an observer added later on this shared
     * manager does not at once receive a reply left from this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        BluetoothRtlManager.getInstance()?.setApnItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.askeyApnInfoActiveItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimApnSettingProfileInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.putESimApnSettingSimInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.putESimAskeyApnInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileIndexInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimApnSettingProfileListInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileIndexInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.eSimProfileSetIndexLiveData = MutableLiveData()
    }
}
