/*
 * Edits the APN settings of an eSIM profile and sends them to a device over Bluetooth, with each
 * reply driving the next request. init reads the profile passed in the intent, fills the name,
 * user, password and auth-type fields, and sets the switch and field visibility from the isAuto
 * extra. The save button reads the fields into the name, user, password and setType fields, then
 * sends one of several requests chosen by isAuto and the switch. Replies arrive on
 * BluetoothRtlManager LiveData streams observed in dataObserver, which chain requests that share
 * idx, profileName and the saved field values. onDestroy swaps those streams for empty ones.
 */
package com.evderel.ct_android.page.apnSetting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.TLteProfileItem
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.utils.TDESUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_esim_apn_setting.*
import kotlin.random.Random

class TESimApnSettingActivity : BaseActivity() {
    /**
     * Auth-type code "0" to "3", which is also the spinner position; it stays null until an auth
     * method or spinner label matches.
     */
    private var setType: String? = null
    /**
     * Mirrors the switch. It is seeded by updateApnSetting and flipped by cancelApnSwitchChange,
     * which then pushes it onto the switch.
     */
    private var isApnEnabled: Boolean = false
    private var auto: Boolean = false
    /**
     * Intent extra; "1" puts the screen in auto mode, and any other value, including null, means
     * manual.
     */
    private var isAuto: String? = null
    private var name: String? = null
    private var user: String? = null
    private var password: String? = null
    private var lteProfileItem: TLteProfileItem? = null
    private var type: String? = null
    private var pdn: String? = null
    /**
     * Profile slot index sent in device requests. It starts at 0 if the intent has none and is
     * overwritten by the profile-info replies.
     */
    private var idx: Int = 0
    /**
     * Name sent with the eSIM APN requests. initLteProfileInfo replaces it, and the profile-info
     * replies replace it again.
     */
    private var profileName: String? = "profile_forApp"
    private var setApn: String? = null


    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        // The safe cast yields null if the extra is missing or of another type, and every later
        // Result lookup then falls back to null.
        lteProfileItem = intent.getSerializableExtra("lteProfileItem") as? TLteProfileItem
        isAuto = intent.getStringExtra("isAuto")
        pdn = lteProfileItem?.Result?.type
        idx = intent.getIntExtra("idx", 0)
        initLteProfileInfo()
    }

    private fun initLteProfileInfo() {
        // A profile named "auto" is replaced by a random name, e.g. nextInt(0, 100) returning 42
        // gives "profile_forApp42"; the range is 0 to 99.
        var lteProfileName = lteProfileItem?.Result?.profile_name ?: "profile_forApp"
        if (lteProfileName == "auto") {
            profileName = "profile_forApp" + Random.nextInt(0, 100)
        } else {
            profileName = lteProfileName
        }
        edt_name.setText(lteProfileItem?.Result?.apn_name)
        edt_user.setText(lteProfileItem?.Result?.apn_user)
        // A null or empty password leaves the field blank; otherwise the stored hex text is turned
        // into bytes, decrypted, and turned back into a string.
        if(lteProfileItem?.Result?.apn_password.isNullOrEmpty()){
            edt_password.setText("")
        }else{
            edt_password.setText(TDESUtils.hexToString(TDESUtils.decrypt(TDESUtils.hexToByteArray(lteProfileItem?.Result?.apn_password))))
        }
        // Maps auth method names to their numeric codes, and moves the spinner to that code.
        when (lteProfileItem?.Result?.apn_auth_method) {
            "PAP" -> setType = "1"
            "CHAP" -> setType = "2"
            "None" -> setType = "0"
            "PAP+CHAP" -> setType = "3"
        }
        setType?.let { spinner_type.setSelection(it.toInt()) }
        // The auth method may also arrive as its numeric code. Each digit selects the spinner
        // position of the same number, and any other value leaves setType and the spinner as the
        // previous block set them.
        when (lteProfileItem?.Result?.apn_auth_method) {
            "0" -> {
                setType = "0"
                spinner_type.setSelection(0)
            }
            "1" -> {
                setType = "1"
                spinner_type.setSelection(1)
            }
            "2" -> {
                setType = "2"
                spinner_type.setSelection(2)
            }
            "3" -> {
                setType = "3"
                spinner_type.setSelection(3)
            }
        }
        pdn = lteProfileItem?.Result?.type
        updateApnSetting()
        apn_switchOnClickListener()
    }

    override fun dataObserver() {
        // Reply to T_PUT_LTE_PROFILE: once a profile has been created, the profile info is
        // requested again, so control re-enters the observer below.
        BluetoothRtlManager.getInstance()?.tPutLteProfileItemLiveData?.observe(this) {
            BluetoothRtlManager.getInstance()?.write(
                "T_GET_eSIM_APN_SETTING_PROFILE_INFO",
                BluetoothApiUtils.tGetESimAPNSettingProfileInfoStr(),
                this
            )
        }
        BluetoothRtlManager.getInstance()?.tESimApnSettingProfileInfoLiveData?.observe(this) {
            LogUtils.i(GsonUtils.toJson(it))
            // Replies count as successful only when Status equals the ok string resource; on any
            // other status the loading indicator is hidden and the chain stops.
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                if (it.Result?.is_used == "0") {
                    // For a free profile (is_used "0"), slot 0 and the device's profile name are
                    // used to write the saved APN fields.
                    idx = 0
                    profileName = it.Result?.profile_name
                    BluetoothRtlManager.getInstance()
                        ?.write(
                            "T_SET_eSIM_ASKEY_APN_INFO",
                            BluetoothApiUtils.tSetESimAskeyApnInfo(
                                idx = idx.toString(),
                                pfName = profileName,
                                apnName = name ?: "",
                                User = user ?: "",
                                psWd = TDESUtils.encrypt(password ?: ""),
                                authType = setType ?: "",
                                type = pdn ?: ""
                            ), this
                        )
                } else {
                    // If the profile is in use, a new profile is created with a fixed name and the
                    // literal user "apn_user"; its reply goes to the first observer above.
                    BluetoothRtlManager.getInstance()
                        ?.write(
                            "T_PUT_LTE_PROFILE",
                            BluetoothApiUtils.tPutLteProfile(
                                pfName = "profile_forApp",
                                apnName = name ?: "",
                                User = "apn_user",
                                psWd = TDESUtils.encrypt(password ?: ""),
                                authType = setType ?: "",
                                type = pdn ?: ""
                            ), this
                        )
                }
            } else {
                hideLoading()
            }
        }
        BluetoothRtlManager.getInstance()?.tESimApnSettingProfileListInfoLiveData?.observe(this) {
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // Counts the unused entries, e.g. three entries with is_used values "0", "1", "0"
                // give 2.
                var usedNum =
                    it.Result?.data?.filter { data -> data.is_used == "0" }?.size ?: 0
                if (usedNum > 0) {
                    // Each unused entry triggers its own write, using its list position as idx.
                    // idx is left at the last matching position, and the ASKEY reply observer
                    // below sends that value. Entries in use hide the loading indicator.
                    it.Result?.data?.forEachIndexed { index, data ->
                        if (data.is_used == "0") {
                            idx = index
                            profileName = data.profile_name
                            BluetoothRtlManager.getInstance()
                                ?.write(
                                    "T_SET_eSIM_ASKEY_APN_INFO",
                                    BluetoothApiUtils.tSetESimAskeyApnInfo(
                                        idx = idx.toString(),
                                        pfName = profileName,
                                        apnName = name ?: "",
                                        User = user ?: "",
                                        psWd = TDESUtils.encrypt(password ?: ""),
                                        authType = setType ?: "",
                                        type = pdn ?: ""
                                    ), this
                                )
                        } else {
                            hideLoading()
                        }

                    }
                } else {
                    // If no entry is free, a new profile is created as in the single-profile case.
                    BluetoothRtlManager.getInstance()
                        ?.write(
                            "T_PUT_LTE_PROFILE",
                            BluetoothApiUtils.tPutLteProfile(
                                pfName = "profile_forApp",
                                apnName = name ?: "",
                                User = "apn_user",
                                psWd = TDESUtils.encrypt(password ?: ""),
                                authType = setType ?: "",
                                type = pdn ?: ""
                            ), this
                        )
                }
            } else {
                hideLoading()
            }
        }
        BluetoothRtlManager.getInstance()?.tPutESimAskeyApnInfoLiveData?.observe(this) {
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // Activates the slot whose APN was just written, using the idx set by the
                // profile-info observers.
                BluetoothRtlManager.getInstance()
                    ?.write(
                        "T_SET_ATM_APN_PROFILE_INFO",
                        BluetoothApiUtils.setATMAPNProfileInfo(profile_index = idx.toString()),
                        this
                    )
            } else {
                hideLoading()
            }
        }

        // This stream and the next are handled the same way: the switch state is saved under
        // "AUTO" as "1" or "0", so a checked switch stores "1".
        BluetoothRtlManager.getInstance()?.tPutATMESimApnSettingSimInfoLiveData?.observe(this) {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                auto = apn_switch.isChecked
                PrefUtils.put("AUTO", if (auto) "1" else "0")
                ToastUtils.showShort(getString(R.string.setup_successful))
            }
        }
        BluetoothRtlManager.getInstance()?.tPutESimApnSettingSimInfoLiveData?.observe(this) {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                auto = apn_switch.isChecked
                PrefUtils.put("AUTO", if (auto) "1" else "0")
                ToastUtils.showShort(getString(R.string.setup_successful))
            }
        }
        // The MTM reply only reports success; it leaves the "AUTO" preference unchanged.
        BluetoothRtlManager.getInstance()?.tPutMTMESimAskeyApnInfoLiveData?.observe(this) {
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                ToastUtils.showShort(getString(R.string.setup_successful))
            }

        }
    }

    /**
     * Auto mode checks the switch and hides the APN fields; manual mode unchecks it and shows
     * them.
     */
    private fun updateApnSetting() {
        if ("1" == isAuto) {
            auto = true
            settingList(false)
            setApn = "1"
            isApnEnabled = true
        } else {
            auto = false
            settingList(true)
            setApn = "0"
            isApnEnabled = false
        }

        // The safe call skips the switch update if the view lookup gives null.
        apn_switch?.isChecked = auto

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val id = findViewById<TextView>(R.id.btn_save)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        id.setOnClickListener {
            // Must run first so that the payloads below use the current field values and auth
            // code.
            getSettingInfo()
            // Auto with switch on: only a toast, nothing is written. Auto with switch off: starts
            // the profile-info chain. Manual with switch on: enables profile slot 0. Manual with
            // switch off: sends the fields directly for the current idx.
            if ("1" == isAuto) {
                if (apn_switch.isChecked) {
                    ToastUtils.showShort(getString(R.string.setup_successful))
                } else {
                    showLoading()
                    BluetoothRtlManager.getInstance()
                        ?.write(
                            "T_GET_eSIM_APN_SETTING_PROFILE_INFO",
                            BluetoothApiUtils.tGetESimAPNSettingProfileInfoStr(),
                            this
                        )
                }
            } else {
                if (apn_switch.isChecked) {
                    showLoading()
                    BluetoothRtlManager.getInstance()
                        ?.write(
                            "T_SET_APN_PROFILE_INFO",
                            BluetoothApiUtils.tSetAPNProfileInfo(profile_index = "0", is_enable = "1"),
                            this
                        )
                } else {
                    showLoading()
                    BluetoothRtlManager.getInstance()
                        ?.write(
                            "T_SET_MTM_eSIM_ASKEY_APN_INFO",
                            BluetoothApiUtils.tSetMTMESimAskeyApnInfo(
                                idx = idx.toString(),
                                profile_name = profileName,
                                apn_name = name ?: "",
                                apn_user = user ?: "",
                                apn_password = TDESUtils.encrypt(password ?: ""),
                                apn_auth_method = setType ?: "",
                                type = pdn ?: ""
                            ), this
                        )
                }
            }
        }
    }

    private fun apn_switchOnClickListener() {
        val id = findViewById<RelativeLayout>(R.id.r_switch)
        // The switch is toggled before the visibility is set, so the fields follow the new state:
        // a checked switch hides them and an unchecked one shows them.
        id.setOnClickListener {
            cancelApnSwitchChange()
            settingList(!apn_switch.isChecked)
        }
    }

    private fun getSettingInfo() {
        name = edt_name.text.toString()
        user = edt_user.text.toString()
        password = edt_password.text.toString()
        if (name == null) {
            name = ""
        }
        if (user == null) {
            user = ""
        }
        if (password == null) {
            password = ""
        }
        // A label outside the four handled below keeps the previous setType.
        type = spinner_type.getSelectedItem().toString()
        // Each label gives its code, which is also its place in the spinner.
        when (type) {
            "PAP" -> setType = "1"
            "CHAP" -> setType = "2"
            "None" -> setType = "0"
            "PAP+CHAP" -> setType = "3"
        }
    }

    /**
     * isOpen true-->open the setting list
     *        false-->close the setting list
     */
    private fun settingList(isOpen: Boolean) {
        if (isOpen) {
            layout_name?.setVisibility(View.VISIBLE)
            layout_user?.setVisibility(View.VISIBLE)
            layout_psw?.setVisibility(View.VISIBLE)
            spinner_type.setVisibility(View.VISIBLE)
            txt_name.setVisibility(View.VISIBLE)
            txt_user.setVisibility(View.VISIBLE)
            txt_psw.setVisibility(View.VISIBLE)
            txtType.setVisibility(View.VISIBLE)
            spinner_type.setVisibility(View.VISIBLE)
            authTypeUnderLine.setVisibility(View.VISIBLE)
        } else {
            layout_name?.setVisibility(View.GONE)
            layout_user?.setVisibility(View.GONE)
            layout_psw?.setVisibility(View.GONE)
            spinner_type.setVisibility(View.GONE)
            txt_name.setVisibility(View.GONE)
            txt_user.setVisibility(View.GONE)
            txt_psw.setVisibility(View.GONE)
            txtType.setVisibility(View.GONE)
            spinner_type.setVisibility(View.GONE)
            authTypeUnderLine.setVisibility(View.GONE)
        }
    }

    /**
     * toggle the remembered switch state and apply it to the switch
     */
    private fun cancelApnSwitchChange() {
        // The switch state comes from this field and not from the widget, so the two stay in step
        // only while all changes go through here.
        isApnEnabled = !isApnEnabled
        apn_switch.isChecked = isApnEnabled
    }

    /**
     * LiveData hands its last value to a new observer. Replacing each stream with an empty one
     * keeps a later screen from acting at once on this screen's old replies.
     */
    override fun onDestroy() {
        super.onDestroy()
        BluetoothRtlManager.getInstance()?.tPutLteProfileItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tESimApnSettingProfileInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tESimApnSettingProfileListInfoLiveData =
            MutableLiveData()
        BluetoothRtlManager.getInstance()?.tPutESimAskeyApnInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tPutATMESimApnSettingSimInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tPutESimApnSettingSimInfoLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.tPutMTMESimAskeyApnInfoLiveData = MutableLiveData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_esim_apn_setting
    }
}
