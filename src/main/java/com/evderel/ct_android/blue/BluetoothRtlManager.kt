/*
 * Finds a device by its saved name and MAC, connects to it, sends text requests over one GATT
 * characteristic and receives replies as indications on another. Each parsed reply is published
 * through a LiveData field. Connecting runs scan, connect, a 512 MTU request and indication setup
 * in that order, and only the last step reports success to bluetoothInterface. write or writeSpilt
 * stores a request flag and clears the reply buffer. onCharacteristicChanged strips a
 * ten-character header from each fragment and appends the rest until the text parses as JSON; then
 * the stored flag picks the target LiveData. Because this state is shared, only one request can be
 * outstanding at a time.
 */
package com.evderel.ct_android.blue

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.ApnSettingsItem
import com.evderel.ct_android.bean.AskeyApnInfo
import com.evderel.ct_android.bean.AskeyApnInfoActiveItem
import com.evderel.ct_android.bean.BaseModelItem
import com.evderel.ct_android.bean.DeviceInfoItem
import com.evderel.ct_android.bean.ESimApnSettingProfileInfoItem
import com.evderel.ct_android.bean.ESimApnSettingProfileListInfoItem
import com.evderel.ct_android.bean.ESimApnSettingsSimInfoItem
import com.evderel.ct_android.bean.ESimProfileIndexInfo
import com.evderel.ct_android.bean.ESimProfileItem
import com.evderel.ct_android.bean.ESimProfileListItem
import com.evderel.ct_android.bean.ESimProfileSetIndex
import com.evderel.ct_android.bean.EidItem
import com.evderel.ct_android.bean.FactoryResetItem
import com.evderel.ct_android.bean.GetRememberPinItem
import com.evderel.ct_android.bean.Ipv4Item
import com.evderel.ct_android.bean.Ipv6Item
import com.evderel.ct_android.bean.LoginItem
import com.evderel.ct_android.bean.LogoutItem
import com.evderel.ct_android.bean.LteStatusItem
import com.evderel.ct_android.bean.ProfileInfoErrorItem
import com.evderel.ct_android.bean.PutESimApnSettingSimInfoItem
import com.evderel.ct_android.bean.RadioData4GItem
import com.evderel.ct_android.bean.RadioData4GListItem
import com.evderel.ct_android.bean.RemoveProfileItem
import com.evderel.ct_android.bean.SetApnItem
import com.evderel.ct_android.bean.SetRememberPinItem
import com.evderel.ct_android.bean.SignalInfoItem
import com.evderel.ct_android.bean.SimPinLockItem
import com.evderel.ct_android.bean.TESimApnSettingProfileInfoItem
import com.evderel.ct_android.bean.TESimApnSettingProfileListInfoItem
import com.evderel.ct_android.bean.TLteProfileItem
import com.evderel.ct_android.bean.TProfileIndexItem
import com.evderel.ct_android.bean.TPutESimApnSettingSimInfoItem
import com.evderel.ct_android.bean.ThroughputInfoItem
import com.evderel.ct_android.bean.UnlockPinItem
import com.evderel.ct_android.bean.UnlockPukItem
import com.evderel.ct_android.helper.BaseProgressBar
import com.evderel.ct_android.page.mount_odu.OduDisconnectActivity
import com.evderel.ct_android.utils.CtUtils
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleRssiCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.clj.fastble.utils.HexUtil
import com.nx.kv.commonutils.PrefUtils

import java.io.UnsupportedEncodingException

import org.jetbrains.anko.internals.AnkoInternals

/**
 * One shared instance, reached through getInstance, holds the connection and the per-request
 * state, so every screen that writes or observes works with the same fields. Screens subscribe to
 * the public MutableLiveData fields. Every value assignment on them happens in
 * onCharacteristicChanged inside ThreadUtils.runOnUiThread, which meets LiveData's rule that value
 * is set only on the main thread.
 */
class BluetoothRtlManager {
    companion object {
        /**
         * Filled lazily by getInstance and never cleared in this class, so the instance and its
         * LiveData fields last as long as the process.
         */
        private var mInstance: BluetoothRtlManager? = null
        /**
         * Double-checked creation. The outer null test skips the lock once the instance exists.
         * The second test, inside the lock on the class object, stops two threads that both saw
         * null from each building an instance.
         */
        fun getInstance(): BluetoothRtlManager {
            if (mInstance ==null){
                synchronized(BluetoothRtlManager::class.java,{
                    if (mInstance ==null){
                        mInstance= BluetoothRtlManager()
                    }
                })
            }
            // Both paths through the block above leave mInstance set, and nothing here resets it,
            // so the !! holds.
            return mInstance!!
        }
    }

    /**
     * lateinit: a callback below that touches mContext before initContext, scanBlue or
     * scanNearByBlue has run throws UninitializedPropertyAccessException. Each of those calls
     * replaces it, so loading indicators and dialogs follow whichever screen called last, even for
     * replies to requests another screen sent.
     */
    internal lateinit var mContext: BaseActivity
    /**
     * Kept between replies so that repeated sessionid_error fragments do not stack a new dialog on
     * one that is still showing; see onCharacteristicChanged.
     */
    internal var showTipDialog: AlertDialog? =null

    /**
     * Receives connect outcomes from connect, setMtu, openNotify and the fast path of scanBlue.
     * scanBlue and scanNearByBlue replace it, so later disconnect events go only to the last
     * caller.
     */
    private var bluetoothInterface: BluetoothInterface? = null
    /**
     * Set only by scanNearByBlue and fed only by startNearByScan, which forwards scan events
     * without connecting.
     */
    private var bluetoothScanInterface: BluetoothScanInterface? = null

    private var progressbar: BaseProgressBar? = null

    /**
     * Requests are written to writeUuid and replies arrive as indications on readUuid, both under
     * this service. openNotify must have enabled readUuid before any reply can reach
     * onCharacteristicChanged.
     */
    val serviceUuid = "3FBEDA67-C4E2-5178-BA7C-F4D934C44D98"
    private val writeUuid = "3FBEDA68-C4E2-5178-BA7C-F4D934C44D98"
    val readUuid = "3FBEDA69-C4E2-5178-BA7C-F4D934C44D98"

    /**
     * Position in the writeHex list that writeToBlue is sending. write and writeSpilt reset it to
     * 0, and only a fully written element moves it forward.
     */
    private var currentIndex = 0
    /**
     * Reply text gathered across indication fragments. It is cleared when a new request starts and
     * whenever the gathered text parses as JSON, so the fragments of one reply must arrive one
     * after another without another reply mixed in.
     */
    private var completeStr = ""

    /**
     * Set in connect's onConnectSuccess and used by every write and by isConnect. It stays null on
     * this instance until a connection made through connect succeeds, including when scanBlue took
     * its fast path.
     */
    private var currentBleDevice: BleDevice? = null
    /**
     * Holds the MAC that scanBlue reads from preferences and passes to setScanRule.
     */
    private var macAddress = ""

    /**
     * Names the request in flight. onCharacteristicChanged reads it when a full reply arrives to
     * choose the LiveData. A new write overwrites it, so a late reply to an earlier request is
     * routed as if it answered the newer one.
     */
    private var requestFlag: String? = null
    private val REQUEST_CODE = 111


    /**
     * The fields below are assigned only in the when block of onCharacteristicChanged. That block,
     * not these trailing comments, decides which flag feeds which field, and several flags share
     * one field in places.
     */
    var loginItemLiveData: MutableLiveData<LoginItem> = MutableLiveData()       //login
    var lteStatusItemLoginLiveData: MutableLiveData<LteStatusItem> =
        MutableLiveData()   //LTE_STATUS_INFO_LOGIN
    var lteStatusItemSignalLiveData: MutableLiveData<LteStatusItem> =
        MutableLiveData()   //LTE_STATUS_INFO_SIGNAL
    var lteStatusItemDashBoardLiveData: MutableLiveData<LteStatusItem> =
        MutableLiveData()   //LTE_STATUS_INFO_DASHBOARD
    var lteStatusItemLiveSimInfoData: MutableLiveData<LteStatusItem> =
        MutableLiveData()   //LTE_STATUS_INFO_SIM_INFO
    var lteStatusItemLiveEnterData: MutableLiveData<LteStatusItem> =
        MutableLiveData()   //LTE_STATUS_INFO_ENTER
    var lteStatusItemeSimLiveData: MutableLiveData<LteStatusItem> =
        MutableLiveData()   //LTE_STATUS_INFO_eSIM

    var unlockPinItemLiveData: MutableLiveData<UnlockPinItem> = MutableLiveData()   //UNLOCK_PIN
    var unlockPukItemLiveData: MutableLiveData<UnlockPukItem> = MutableLiveData()   //UNLOCK_PUK
    var throughputInfoItemLiveData: MutableLiveData<ThroughputInfoItem> =
        MutableLiveData()   //THROUGHPUT_INFORMATION
    var ipv4ItemLiveData: MutableLiveData<Ipv4Item> = MutableLiveData()   //IPV4_INFO
    /**
     * Shared by IPV4_INFO and IPV6_INFO and only ever given the string fail, so an observer cannot
     * tell which of the two requests failed from the value alone.
     */
    var ipInfoFailItemLiveData: MutableLiveData<String> = MutableLiveData()   //IPV4_INFO, IPV6_INFO
    var ipv6ItemLiveData: MutableLiveData<Ipv6Item> = MutableLiveData()   //IPV6_INFO
    var apnSettingProfileInfoLiveData: MutableLiveData<ApnSettingsItem> =
        MutableLiveData()   //APN_SETTINGS_INFO
    var eSimProfileSetIndexLiveData: MutableLiveData<ESimProfileSetIndex> =
        MutableLiveData()   //eSIM_PROFILE_INDEX_INFO_NEW

    /**
     * For eSIM_APN_SETTINGS_Profile_INFO the reply's shape picks one of these two fields. A Result
     * holding a data array of objects goes to the list field; every other reply goes to this one.
     */
    var eSimApnSettingProfileInfoLiveData: MutableLiveData<ESimApnSettingProfileInfoItem> =
        MutableLiveData()   //eSIM_APN_SETTINGS_Profile_INFO
    var eSimApnSettingProfileListInfoLiveData: MutableLiveData<ESimApnSettingProfileListInfoItem> =
        MutableLiveData()   //eSIM_APN_SETTINGS_Profile_INFO
    var eSimProfileIndexInfoLiveData: MutableLiveData<ESimProfileIndexInfo> =
        MutableLiveData()   //eSIM_APN_SETTINGS_Profile_INDEX

    var apnSetApnItemSimInfoLiveData: MutableLiveData<ApnSettingsItem> =
        MutableLiveData()   //APN_SETTINGS_SIM_INFO
    var eSimApnSettingSimInfoLiveData: MutableLiveData<ESimApnSettingsSimInfoItem> =
        MutableLiveData()   //eSIM_APN_SETTINGS_SIM_INFO

    var putESimApnSettingSimInfoLiveData: MutableLiveData<PutESimApnSettingSimInfoItem> =
        MutableLiveData()   //PUT_SETTINGS_INFO
    var putESimAskeyApnInfoLiveData: MutableLiveData<PutESimApnSettingSimInfoItem> =
        MutableLiveData()   //PUT_eSIM_ASKEY_APN_INFO

    /**
     * Also set by POST_ASKEY_APN_INFO_SINGLE and PUT_ASKEY_APN_INFO_MORE, so the replies to all
     * three requests reach the same observers.
     */
    var setApnItemLiveData: MutableLiveData<SetApnItem> =
        MutableLiveData()   //SET_APN
    var askeyApnInfoActiveItemLiveData: MutableLiveData<AskeyApnInfoActiveItem> =
        MutableLiveData()   //PUT_ASKEY_APN_INFO_ACTIVE

    var deviceInfoItemLiveData: MutableLiveData<DeviceInfoItem> =
        MutableLiveData()   //DEVICE_INFO

    var getRememberPinItemLiveData: MutableLiveData<GetRememberPinItem> =
        MutableLiveData()   //GET_REMEMBER_SIM_PIN
    var setRememberPinItemLiveData: MutableLiveData<SetRememberPinItem> =
        MutableLiveData()   //SET_REMEMBER_SIM_PIN

    var simPinLockItemLiveData: MutableLiveData<SimPinLockItem> =
        MutableLiveData()   //SIM_PIN_LOCK

    var logoutItemLiveData: MutableLiveData<LogoutItem> =
        MutableLiveData()   //LOGOUT

    var askeyApnInfoLiveData: MutableLiveData<AskeyApnInfo> =
        MutableLiveData()   //ASKEY_APN_INFO

    var factoryResetItemLiveData: MutableLiveData<FactoryResetItem> =
        MutableLiveData()   //FACTORY_RESET

    /**
     * Raw reply text for DOWNLOADING_PROFILE. Replies containing /euicc/ex_dl_profile are not
     * posted here.
     */
    var downloadStr: MutableLiveData<String> =
        MutableLiveData()

    /**
     * This field and the three after it receive the reply text unparsed, so observers must decode
     * the JSON themselves.
     */
    var initAuthentication: MutableLiveData<String> =
        MutableLiveData()  //INITIATE_AUTHENTICATION

    var authenticateClient: MutableLiveData<String> =
        MutableLiveData()   //AUTHENTICATE_CLIENT

    var getBoundProfilePackage: MutableLiveData<String> =
        MutableLiveData()   //GET_BOUND_PROFILE_PACKAGE

    var handleNotification: MutableLiveData<String> =
        MutableLiveData()   //HANDLE_NOTIFICATION
    /**
     * GET_eSIM_PROFILE fills one of these four per reply, chosen by substring tests in this order:
     * HttpProxyCmd, then a Result data array of objects, then any Result object, else the error
     * item.
     */
    var eSimProfileListItemLiveData: MutableLiveData<ESimProfileListItem> = MutableLiveData()   //GET_eSIM_PROFILE
    var eSimProfileItemLiveData: MutableLiveData<ESimProfileItem> = MutableLiveData()   //GET_eSIM_PROFILE
    var profileListItemLiveData: MutableLiveData<ProfileInfoErrorItem> = MutableLiveData()   //GET_eSIM_PROFILE
    var eSimProfileHttpProxyCmdLiveData: MutableLiveData<String> =
        MutableLiveData()   //GET_eSIM_PROFILE
        var eidItemLiveData: MutableLiveData<EidItem> =
            MutableLiveData()
        var removeProfileItemLiveData: MutableLiveData<RemoveProfileItem> =
            MutableLiveData()   //REMOVE_eSIM_PROFILE

    var radioData4GItemLiveData: MutableLiveData<RadioData4GItem> =
        MutableLiveData()   // 4G
    var radioData4GListItemLiveData: MutableLiveData<RadioData4GListItem> =
        MutableLiveData()   // 4G
    /**
     * SIGNAL_INFO replies are posted here as raw text, not parsed.
     */
    var radioData5GItemLiveData: MutableLiveData<String> = MutableLiveData()   //SIGNAL_INFO 5G

    /**
     * REMOVE_eSIM_PROFILE, ENABLE_eSIM_PROFILE and DIS_ENABLE_eSIM_PROFILE each post their raw
     * reply text to their own field here.
     */
    var removeHandleNotification: MutableLiveData<String> =
        MutableLiveData()   //eSIM REMOVE ProfileListNotification
        var enableHandleNotification: MutableLiveData<String> =
            MutableLiveData()   //eSIM ENABLE ProfileListNotification
            var disEnableHandleNotification: MutableLiveData<String> =
                MutableLiveData()   //eSIM DISENABLE ProfileListNotification

    /**
     * Set by T_PUT_LTE_PROFILE, parsed into the plain BaseModelItem type.
     */
    var tPutLteProfileItemLiveData: MutableLiveData<BaseModelItem> =
        MutableLiveData()   // LTE

                /**
                 * T_GET_eSIM_APN_SETTING_PROFILE_INFO sets one of these two. Unlike the flag
                 * without the T prefix, a reply with no Result object sets neither.
                 */
                var tESimApnSettingProfileInfoLiveData: MutableLiveData<TESimApnSettingProfileInfoItem> =
                    MutableLiveData()   //T_GET_eSIM_APN_SETTING_PROFILE_INFO
                var tESimApnSettingProfileListInfoLiveData: MutableLiveData<TESimApnSettingProfileListInfoItem> =
                    MutableLiveData()   //T_GET_eSIM_APN_SETTING_PROFILE_INFO

                /**
                 * T_SET_eSIM_ASKEY_APN_INFO, T_SET_ATM_APN_PROFILE_INFO, T_SET_APN_PROFILE_INFO
                 * and T_SET_MTM_eSIM_ASKEY_APN_INFO all parse into TPutESimApnSettingSimInfoItem
                 * but post to separate fields, so a reply to one does not trigger observers of the
                 * others.
                 */
                var tPutESimAskeyApnInfoLiveData: MutableLiveData<TPutESimApnSettingSimInfoItem> =
                    MutableLiveData()   //T_SET_eSIM_ASKEY_APN_INFO
                var tPutATMESimApnSettingSimInfoLiveData: MutableLiveData<TPutESimApnSettingSimInfoItem> =
                    MutableLiveData()   //T_SET_ATM_APN_PROFILE_INFO
                var tPutESimApnSettingSimInfoLiveData: MutableLiveData<TPutESimApnSettingSimInfoItem> =
                    MutableLiveData()   //T_SET_APN_PROFILE_INFO
                var tPutMTMESimAskeyApnInfoLiveData: MutableLiveData<TPutESimApnSettingSimInfoItem> =
                    MutableLiveData()   //T_SET_MTM_eSIM_ASKEY_APN_INFO

                var tProfileIndexItemLiveData: MutableLiveData<TProfileIndexItem> =
                    MutableLiveData()   //GET_APN_PROFILE_INDEX_STR

                    var tLteProfileItemLiveData: MutableLiveData<TLteProfileItem> =
                        MutableLiveData() // LTE

                        var signalInfoItemLiveData: MutableLiveData<SignalInfoItem> =
                            MutableLiveData() 

    /**
     * Swaps in fresh MutableLiveData objects, so the new ones hold no value and observers
     * registered on the old objects no longer receive anything; screens must observe again after
     * calling it. Fields not assigned here keep their instances, last values and observers. These
     * include signalInfoItemLiveData, radioData4GListItemLiveData, eSimProfileSetIndexLiveData,
     * eSimProfileIndexInfoLiveData, eSimApnSettingProfileListInfoLiveData and every T-prefixed
     * field.
     */
    fun resetLiveData() {
        loginItemLiveData = MutableLiveData()
        lteStatusItemLoginLiveData = MutableLiveData()
        lteStatusItemSignalLiveData = MutableLiveData()
        lteStatusItemDashBoardLiveData = MutableLiveData()
        lteStatusItemLiveSimInfoData = MutableLiveData()
        lteStatusItemLiveEnterData = MutableLiveData()
        lteStatusItemeSimLiveData = MutableLiveData()
        unlockPinItemLiveData = MutableLiveData()
        unlockPukItemLiveData = MutableLiveData()
        throughputInfoItemLiveData = MutableLiveData()
        ipv4ItemLiveData = MutableLiveData()
        ipInfoFailItemLiveData = MutableLiveData()
        ipv6ItemLiveData = MutableLiveData()
        apnSettingProfileInfoLiveData = MutableLiveData()
        eSimApnSettingProfileInfoLiveData = MutableLiveData()
        apnSetApnItemSimInfoLiveData = MutableLiveData()
        eSimApnSettingSimInfoLiveData = MutableLiveData()
        putESimApnSettingSimInfoLiveData = MutableLiveData()
        putESimAskeyApnInfoLiveData = MutableLiveData()
        setApnItemLiveData = MutableLiveData()
        askeyApnInfoActiveItemLiveData = MutableLiveData()
        deviceInfoItemLiveData = MutableLiveData()
        getRememberPinItemLiveData = MutableLiveData()
        setRememberPinItemLiveData = MutableLiveData()
        simPinLockItemLiveData = MutableLiveData()
        logoutItemLiveData = MutableLiveData()
        askeyApnInfoLiveData = MutableLiveData()
        factoryResetItemLiveData = MutableLiveData()
        downloadStr = MutableLiveData()
        initAuthentication = MutableLiveData()
        authenticateClient = MutableLiveData()
        getBoundProfilePackage = MutableLiveData()
        handleNotification = MutableLiveData()
        eSimProfileListItemLiveData = MutableLiveData()
        eSimProfileItemLiveData = MutableLiveData()
        profileListItemLiveData = MutableLiveData()
        eSimProfileHttpProxyCmdLiveData = MutableLiveData()
                eidItemLiveData = MutableLiveData()
                removeProfileItemLiveData = MutableLiveData()
        radioData4GItemLiveData = MutableLiveData()
        radioData5GItemLiveData = MutableLiveData()
        removeHandleNotification = MutableLiveData()
                enableHandleNotification = MutableLiveData()
                disEnableHandleNotification = MutableLiveData()
 
    }


    /**
     * Only rebinds mContext, so loading and dialogs from later callbacks use this screen.
     * bluetoothInterface stays with whoever last scanned.
     */
    fun initContext(context: BaseActivity) {
        this.mContext = context
    }


    /**
     * Connects to the device whose MAC and name were saved under MAC_ADDRESS and MAC_SSID and
     * reports the outcome to bluetoothInterface. Both references are stored first because the
     * later callbacks in connect, setMtu and openNotify read them.
     */
    fun scanBlue(context: BaseActivity, bluetoothInterface: BluetoothInterface) {
        this.mContext = context
        this.bluetoothInterface = bluetoothInterface

        macAddress = PrefUtils.get("MAC_ADDRESS", "")
        // Fast path: when a non-empty saved MAC is already connected, success is reported at once
        // with a null device and gatt and status 0. This skips the scan, MTU and indication steps
        // and leaves currentBleDevice as it was. An empty MAC always takes the scan path.
        if (!macAddress.isNullOrEmpty() && BleManager.getInstance().isConnected(macAddress)) {
            LogUtils.i("isConnected")
            bluetoothInterface.onConnectSuccess(null,null,0)
        } else {
            // The loading shown here is hidden by whichever step ends the attempt: an empty scan
            // result, a connect, MTU or indication failure, or indication success.
            mContext.showLoading()
            LogUtils.i("start connect blue")
            setScanRule(macAddress, PrefUtils.get("MAC_SSID", ""))
            startScan()
        }
    }

    /**
     * Scans for devices that match only the saved name and forwards scan events to
     * bluetoothScanInterface without connecting or showing loading. The caller picks a device and
     * passes it to nearByBlueConnect, whose outcome goes to the bluetoothInterface given here.
     */
    fun scanNearByBlue(context: BaseActivity,bluetoothScanInterface: BluetoothScanInterface,bluetoothInterface: BluetoothInterface) {
        this.mContext = context
        this.bluetoothInterface = bluetoothInterface
        this.bluetoothScanInterface= bluetoothScanInterface
        setNearByScanRule()
        startNearByScan()
    }



    /**
     * The rule is stored in BleManager and applies to every following scan, so whichever of
     * setScanRule and setNearByScanRule ran last decides what the next scan matches.
     */
    private fun setScanRule(macAddress: String, macSsid: String) {
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setServiceUuids(null)      // 只扫描指定的服务的设备，可选
            .setDeviceName(true, macSsid)   // 只扫描指定广播名的设备，可选
            .setDeviceMac(macAddress)                  // 只扫描指定mac的设备，可选
            .setAutoConnect(false)      // 连接时的autoConnect参数，可选
            .setScanTimeOut(15000)              // 扫描超时时间，可选
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    /**
     * Same as setScanRule except that the name is read fresh from MAC_SSID and an empty string is
     * passed in place of the saved MAC.
     */
    private fun setNearByScanRule() {
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setServiceUuids(null)      // 只扫描指定的服务的设备，可选
            .setDeviceName(true, PrefUtils.get("MAC_SSID", ""))   // 只扫描指定广播名的设备，可选
            .setDeviceMac("")                  // 只扫描指定mac的设备，可选
            .setAutoConnect(false)      // 连接时的autoConnect参数，可选
            .setScanTimeOut(15000)              // 扫描超时时间，可选
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }


    /**
     * 扫描要连接的藍芽,掃描到未連接的裝置時直接連接
     */
    private fun startScan() {
        // Connection goes to the first reported device that BleManager does not see as connected,
        // so with several matches only that first one is tried.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                LogUtils.i("onScanStarted" + success)
            }

            override fun onLeScan(bleDevice: BleDevice?) {
                super.onLeScan(bleDevice)
            }

            override fun onScanning(result: BleDevice?) {
                LogUtils.i("onScanning" + GsonUtils.toJson(result))
                // result!! throws NullPointerException if the library reports a null device.
                // cancelScan comes before connect so scanning stops before the connection attempt
                // begins.
                if (!BleManager.getInstance().isConnected(result)) {
                    BleManager.getInstance().cancelScan()
                    connect(result!!)
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice?>?) {
                LogUtils.i("onScanFinished" + GsonUtils.toJson(scanResultList))
                // Only a null or empty result list counts as failure here: the elvis operator
                // binds tighter than ==, so a null list compares as 0. With a non-empty list
                // nothing is reported here, and the outcome then rests on the connect started from
                // onScanning.
                if (scanResultList?.size?:0 == 0) {
                    mContext.hideLoading()
                    bluetoothInterface?.onConnectFail(null, null)
                }
            }
        })
    }

    /**
     * 掃描周圍的藍芽
     */
    private fun startNearByScan() {
        // Each of the four scan events is logged and passed unchanged to bluetoothScanInterface.
        // Nothing here connects or hides loading.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                LogUtils.i("onScanStarted" + success)
                bluetoothScanInterface?.onScanStarted(success)
            }

            override fun onLeScan(bleDevice: BleDevice?) {
                super.onLeScan(bleDevice)
                LogUtils.i("onLeScan" + GsonUtils.toJson(bleDevice))
                bluetoothScanInterface?.onLeScan(bleDevice)
            }

            override fun onScanning(result: BleDevice?) {
                LogUtils.i("onScanning" + GsonUtils.toJson(result))
                bluetoothScanInterface?.onScanning(result)
            }

            /**
             * 周圍藍芽的結果會從這回傳
             */
            override fun onScanFinished(scanResultList: List<BleDevice?>?) {
                LogUtils.i("onScanFinished" + GsonUtils.toJson(scanResultList))
                bluetoothScanInterface?.onScanFinished(scanResultList)

            }
        })
    }

    /**
     * 連接掃描到周圍的藍芽
     */
    fun nearByBlueConnect(bleDevice: BleDevice){
        // The nearby scan is cancelled before connecting so that scan callbacks stop while the
        // connection is set up.
        BleManager.getInstance().cancelScan()
        connect(bleDevice)
    }



    /**
     * Success is reported to bluetoothInterface only after the MTU change in setMtu and the
     * indications in openNotify, not in onConnectSuccess.
     */
    private fun connect(bleDevice: BleDevice) {
        BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {
            override fun onStartConnect() {
                LogUtils.i("onStartConnect")
            }

            // A failed connect hides loading and goes straight to bluetoothInterface. No retry is
            // made.
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                LogUtils.i("onConnectFail")
                mContext.hideLoading()
                bluetoothInterface?.onConnectFail(bleDevice, exception)

            }

            override fun onConnectSuccess(
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                LogUtils.i("onConnectSuccess")
                    // Stored before the MTU request, so later writes and isConnect target this
                    // device even if the MTU or indication step then fails.
                    currentBleDevice = bleDevice
                    BluetoothAdapter.getDefaultAdapter()

                    // 512 is the MTU requested. The BLE standard lets the peer settle on a smaller
                    // value, and the library reports the result to onMtuChanged, which starts
                    // openNotify.
                    setMtu(currentBleDevice, 512)

            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                LogUtils.i("onDisConnected")
                // Both active and remote disconnects land here. When
                // OduApplication.isNeedShowOduNotFound is set, OduDisconnectActivity is opened
                // from mContext before the listener is told; in both cases bluetoothInterface
                // hears of the disconnect.
                if (OduApplication.isNeedShowOduNotFound) {
                    LogUtils.i("onDisConnected1")
                    AnkoInternals.internalStartActivity(mContext, OduDisconnectActivity::class.java, arrayOf())
                } else {
                    LogUtils.i("onDisConnected2")
                }
                bluetoothInterface?.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)

            }
        })
    }

    private fun readRssi(bleDevice: BleDevice) {
        BleManager.getInstance().readRssi(bleDevice, object : BleRssiCallback() {
            override fun onRssiFailure(exception: BleException?) {

            }

            override fun onRssiSuccess(rssi: Int) {

            }
        })
    }

    /**
     * Second of the three connect steps. A failure hides loading and reports onConnectFail but
     * does not disconnect, so currentBleDevice stays set and isConnect can still return true.
     */
    private fun setMtu(bleDevice: BleDevice?, mtu: Int) {
        BleManager.getInstance().setMtu(bleDevice, mtu, object : BleMtuChangedCallback() {
            override fun onSetMTUFailure(exception: BleException?) {
                Log.i("FastTAG", "onsetMTUFailure$exception")
                mContext.hideLoading()
                bluetoothInterface?.onConnectFail(bleDevice, exception)
            }

            override fun onMtuChanged(mtu: Int) {
                // Success is reported once openNotify has enabled indications on readUuid, so a
                // request sent on success gets its reply.
                // bleDevice!! throws if the library reports a change for a null device.
                openNotify(bleDevice!!, serviceUuid, readUuid)
            }

        })
    }

    /**
     * Starts a request whose parts writeToBlue sends one after another. The shared reply state is
     * reset first, so fragments left from an earlier reply are discarded and the next complete
     * reply is routed by this requestFlag.
     */
    fun write(requestFlag: String, writeHex: List<String>, context: BaseActivity) {
        try {
            if (BleManager.getInstance().isConnected(currentBleDevice)) {
                this.currentIndex = 0
                this.completeStr = ""
                this.requestFlag = requestFlag
                writeToBlue(writeHex)
            } else {
                // When not connected, nothing is queued or retried; the request is dropped, with
                // the caller's loading, before the optional disconnect screen.
                LogUtils.i("Bluetooth is not connected")
                context.hideLoading()
                if (OduApplication.isNeedShowOduNotFound) {
                    LogUtils.i("onWriteDisConnected1")
                    AnkoInternals.internalStartActivity(context, OduDisconnectActivity::class.java, arrayOf())
                } else {
                    LogUtils.i("onWriteDisConnected2")

                }
            }
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
        }
    }


    /**
     * Same connection check and state reset as write, but writeToBlueSpilt joins all parts into
     * one string for a single library write. Example: the parts ab and cd go out as one write of
     * abcd, whereas write would send ab, wait for its last packet, then send cd.
     */
    fun writeSpilt(requestFlag: String, writeHex: List<String>,context: BaseActivity) {
        try {
            if (BleManager.getInstance().isConnected(currentBleDevice)) {
                this.currentIndex = 0
                this.completeStr = ""
                this.requestFlag = requestFlag
                writeToBlueSpilt(writeHex)
            } else {
                LogUtils.i("Bluetooth is not connected")
                context.hideLoading()
                if (OduApplication.isNeedShowOduNotFound) {
                    LogUtils.i("onWriteSpiltDisConnected1")
                    AnkoInternals.internalStartActivity(context, OduDisconnectActivity::class.java, arrayOf())

                } else {
                    LogUtils.i("onWriteSpiltDisConnected2")

                }
            }
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends writeHex[currentIndex]. The success of its last packet sends the next element, so
     * elements go out strictly in order and never overlap.
     */
    private fun writeToBlue(writeHex: List<String>) {
            // writeHex must not be empty. writeHex[0] on an empty list throws
            // IndexOutOfBoundsException, which the catch in write does not handle.
            LogUtils.i(writeHex[currentIndex])
            BleManager.getInstance().write(currentBleDevice,
                serviceUuid,
                writeUuid,
                writeHex[currentIndex].toByteArray(charset("UTF-8")),
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                        // The callback work moves to the main thread, so currentIndex is read and
                        // advanced there and the next element's write is issued from it.
                        ThreadUtils.runOnUiThread {
                            LogUtils.i("write success, current: " + current
                                    + " total: " + total
                                    + " justWrite: " + HexUtil.formatHexString(justWrite, true))

                            // The library reports success per packet, and the next element goes out
                            // only after the last packet of this one. The chain stops after the last
                            // index. With three elements, writes go out at index 0, 1 and 2, and the
                            // third success sends nothing more.
                            if (current == total && currentIndex < writeHex.size - 1) {
                                ++currentIndex
                                writeToBlue(writeHex)
                            }
                        }
                    }

                    // A failed part ends the chain: currentIndex does not advance and later parts
                    // are never sent. Loading on mContext is hidden but no listener is told, so a
                    // screen waiting on LiveData receives no value.
                    override fun onWriteFailure(exception: BleException?) {
                        mContext.hideLoading()
                        ThreadUtils.runOnUiThread {
                            LogUtils.i("onWriteFailure")
                        }
                    }
                })

    }

    /**
     * Builds one string from all parts in list order and writes it in a single call. The success
     * callback only logs, because there is no further part to send.
     */
    private fun writeToBlueSpilt(writeHex: List<String>) {
        val sb = StringBuffer("")
        writeHex.forEach {
            sb.append(it)
        }
        LogUtils.i(sb.toString())
        BleManager.getInstance().write(currentBleDevice,
            serviceUuid,
            writeUuid,
            sb.toString().toByteArray(charset("UTF-8")),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                    ThreadUtils.runOnUiThread {
                        LogUtils.i("write success, current: " + current
                                + " total: " + total
                                + " justWrite: " + HexUtil.formatHexString(justWrite, true))
                    }
                }

                // Failure only hides loading and logs; nothing is retried or reported to a
                // listener.
                override fun onWriteFailure(exception: BleException?) {
                    mContext.hideLoading()
                    ThreadUtils.runOnUiThread {
                        LogUtils.i("onWriteFailure")
                    }
                }
            })
    }

    /**
     * Last connect step: enables indications on readUuid. Its success is the point at which the
     * connection counts as ready, and its onCharacteristicChanged receives every reply for the
     * rest of the connection.
     */
    private fun openNotify(bleDevice: BleDevice, uuid_service: String, uuid: String) {
        BleManager.getInstance().indicate(bleDevice,
            uuid_service,
            uuid,
            object : BleIndicateCallback() {

                override fun onIndicateSuccess() {
                    ThreadUtils.runOnUiThread {
                        LogUtils.i("onIndicateSuccess")
                    }
                    mContext.hideLoading()
                    // The listener receives the device but a null gatt and status 0, the same
                    // shape scanBlue's fast path reports.
                    bluetoothInterface?.onConnectSuccess(bleDevice, null, 0)
                }

                // Loading is hidden on failure too, and the failure is reported to
                // bluetoothInterface.
                override fun onIndicateFailure(exception: BleException?) {
                    LogUtils.i("onIndicateSuccess" + GsonUtils.toJson(exception))
                    mContext.hideLoading()
                    bluetoothInterface?.onConnectFail(bleDevice, exception)
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    // Parsing and every LiveData update run on the main thread, where
                    // LiveData.value may be set. Fragments are also handled one at a time there,
                    // so completeStr grows in the order the fragments are handled.
                    ThreadUtils.runOnUiThread {
                        try {
                            LogUtils.i("onCharacteristicChanged" + String(data!!))
                            // Kotlin's String(ByteArray) decodes as UTF-8, the same encoding
                            // writeToBlue and writeToBlueSpilt use for requests.
                            val _str = String(data)
                            // Any fragment containing "sessionid_error" hides the screen's
                            // loading and shows the tip dialog instead of being parsed, and
                            // completeStr is left as it was.
                            if (_str.contains("sessionid_error")){
                                mContext.hideLoading()
                                // This check and the next one only log the dialog's state and
                                // change nothing.
                                if (showTipDialog==null){
                                    LogUtils.i("showTipDialog == null")
                                }
                                if (showTipDialog?.isShowing==false){
                                    LogUtils.i("showTipDialog?.isShowing == false")
                                }
                                // A dialog is built when none exists yet or the stored one is no
                                // longer showing, so a burst of sessionid_error fragments while
                                // one is visible still shows a single dialog. If
                                // DialogUtils.getInstance() returns null, showTipDialog stays null
                                // and the next error tries again.
                                if (showTipDialog==null){

                                        showTipDialog = DialogUtils.getInstance()?.showTipDialog(
                                            mContext,
                                            "Connection unsuccessful",
                                            "Please make sure the ODU is turned on, and devices are not currently logged into the ODU Web browser.",
                                            "OK",
                                            null,
                                            object : DialogImpl {
                                                // Both click handlers are empty, so a tap runs no
                                                // code from this class.
                                                override fun onLeftClick() {
                                                }

                                                override fun onRightClick() {
                                                }

                                            }
                                        )

                                }else{
                                    // Same dialog as above, built again only once the stored one
                                    // is no longer showing.
                                    if (showTipDialog?.isShowing==false){
                                        showTipDialog = DialogUtils.getInstance()?.showTipDialog(
                                            mContext,
                                            "Connection unsuccessful",
                                            "Please make sure the ODU is turned on, and devices are not currently logged into the ODU Web browser.",
                                            "OK",
                                            null,
                                            object : DialogImpl {
                                                override fun onLeftClick() {
                                                }

                                                override fun onRightClick() {
                                                }

                                            }
                                        )
                                    }

                                }
                            }else{
                                try {
                                    // 封包前10字元為以逗號分隔的標頭，其後為資料
                                    val _strHead = _str.substring(0, 10)
                                    // A fragment shorter than 10 characters makes substring throw
                                    // StringIndexOutOfBoundsException, and a header with a missing
                                    // or non-numeric field throws IndexOutOfBoundsException or
                                    // NumberFormatException. The catches below drop such a fragment.
                                    val _strBack = _str.substring(10)
                                    // The header is split on commas into at least three fields: a
                                    // checksum, this fragment's number and the fragment count, and
                                    // the first must also parse as a number. Example: the header
                                    // 0001,01,02 gives current 1 and total 2, and everything after
                                    // its tenth character is appended.
                                    val _strHeadArr = _strHead.split(",")
                                    val checkSum = _strHeadArr[0].replace("^(0+)", "").trim().toInt()
                                    val current = _strHeadArr[1].replace("^(0+)", "").trim().toInt()
                                    val total = _strHeadArr[2].replace("^(0+)", "").trim().toInt()
                                    // Appended only after all three header fields parse, so a
                                    // fragment that throws leaves completeStr unchanged.
                                    completeStr += _strBack
                                    // Completeness is judged by whether the text is valid JSON,
                                    // not by the fragment count. After fragment 1 of 2 the partial
                                    // text is not yet JSON and is kept; after fragment 2 of 2 it
                                    // parses and is dispatched.
                                    var isJSON = CtUtils.isJson(completeStr)
                                    if (isJSON) {
                                        LogUtils.i(completeStr + "completeStr")
                                        // 判斷為完整json
                                        if (current == total) {
                                            // Dispatch uses the flag stored by the last write.
                                            // Each branch sets at most one LiveData.
                                            // SIM_PIN_STATUS has an empty branch, and flags with
                                            // no branch fall into else; in both cases the reply is
                                            // dropped when completeStr is cleared.
                                            when (requestFlag) {
                                                "LOGIN" -> {
                                                    // Most branches follow this pattern: the whole reply
                                                    // is parsed into the bean type and set, which
                                                    // notifies active observers. LiveData hands that
                                                    // same object to any observer that subscribes later,
                                                    // until a new reply replaces it.
                                                    loginItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LoginItem::class.java
                                                        )
                                                }
                                                "DEVICE_INFO" -> {
                                                    // The apply block only logs the parsed Status field;
                                                    // the parsed object itself is what gets set.
                                                    deviceInfoItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            DeviceInfoItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "LTE_STATUS_INFO_LOGIN" -> {
                                                    // Six flags parse into LteStatusItem but each posts
                                                    // to its own field, so a screen that observes one
                                                    // reacts only to replies for its own request.
                                                    lteStatusItemLoginLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LteStatusItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "LTE_STATUS_INFO_SIGNAL" -> {
                                                    lteStatusItemSignalLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LteStatusItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "LTE_STATUS_INFO_DASHBOARD" -> {
                                                    lteStatusItemDashBoardLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LteStatusItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "LTE_STATUS_INFO_SIM_INFO" -> {
                                                    lteStatusItemLiveSimInfoData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LteStatusItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "LTE_STATUS_INFO_ENTER" -> {
                                                    lteStatusItemLiveEnterData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LteStatusItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "LTE_STATUS_INFO_eSIM" -> {
                                                    lteStatusItemeSimLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            LteStatusItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "GET_eSIM_PROFILE" -> {
                                                    // HttpProxyCmd is tested first, so such a reply is
                                                    // forwarded as raw text even if it also contains a
                                                    // Result.
                                                    if (completeStr.contains("HttpProxyCmd")){
                                                        eSimProfileHttpProxyCmdLiveData.value = completeStr
                                                    }else{
                                                        // The list test must come before the plain Result
                                                        // test because a list reply also contains
                                                        // "Result":{. Example: {"Result":{"data":[{...}]}}
                                                        // matches both and goes to the list field, while
                                                        // {"Result":{...}} without a data array matches only
                                                        // the second. The substring tests need the exact
                                                        // spacing shown, so "Result": { with a space falls
                                                        // through to the error item.
                                                        if (completeStr.contains("\"Result\":{\"data\":[{")){
                                                            eSimProfileListItemLiveData.value =
                                                                GsonUtils.fromJson(
                                                                    completeStr,
                                                                    ESimProfileListItem::class.java
                                                                )
                                                        }else if (completeStr.contains("\"Result\":{")){
                                                            eSimProfileItemLiveData.value =
                                                                GsonUtils.fromJson(
                                                                    completeStr,
                                                                    ESimProfileItem::class.java
                                                                )
                                                        }else{
                                                            profileListItemLiveData.value =
                                                                GsonUtils.fromJson(
                                                                    completeStr,
                                                                    ProfileInfoErrorItem::class.java
                                                                )
                                                        }
                                                    }

                                                }
                                            "HANDLE_NOTIFICATION"->{
                                                // These eSIM flags pass the complete reply text
                                                // through unparsed, and observers decode it.
                                                handleNotification.value =
                                                    completeStr
                                            }
                                            "GET_BOUND_PROFILE_PACKAGE"->{
                                                getBoundProfilePackage.value =
                                                    completeStr
                                            }
                                            "AUTHENTICATE_CLIENT"->{
                                                authenticateClient.value =
                                                    completeStr
                                            }
                                            "INITIATE_AUTHENTICATION"->{
                                                initAuthentication.value =
                                                    completeStr
                                            }
                                            "REMOVE_eSIM_PROFILE"->{
                                                removeHandleNotification.value =
                                                    completeStr
                                            }
                                            "ENABLE_eSIM_PROFILE"->{
                                                enableHandleNotification.value =
                                                    completeStr
                                            }
                                            "DIS_ENABLE_eSIM_PROFILE"->{
                                                disEnableHandleNotification.value =
                                                    completeStr
                                            }
                                            "DOWNLOADING_PROFILE"->{
                                                // Replies containing /euicc/ex_dl_profile are not
                                                // posted, although completeStr is still cleared
                                                // below.
                                                if (!completeStr.contains("/euicc/ex_dl_profile")){
                                                    downloadStr.value =
                                                        completeStr
                                                }

                                            }
                                            "PUT_ASKEY_APN_INFO_ACTIVE" -> {
                                                askeyApnInfoActiveItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        AskeyApnInfoActiveItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "POST_ASKEY_APN_INFO_SINGLE" -> {
                                                // POST_ASKEY_APN_INFO_SINGLE,
                                                // PUT_ASKEY_APN_INFO_MORE and SET_APN all parse into
                                                // SetApnItem and share setApnItemLiveData.
                                                setApnItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        SetApnItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "PUT_ASKEY_APN_INFO_MORE" -> {
                                                setApnItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        SetApnItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                                "eSIM_APN_SETTINGS_Profile_INFO" -> {
                                                    // Unlike T_GET_eSIM_APN_SETTING_PROFILE_INFO below,
                                                    // any reply that is not a list, including one
                                                    // without a Result, is parsed as the single profile
                                                    // item.
                                                    if (completeStr.contains("\"Result\":{\"data\":[{")){
                                                        eSimApnSettingProfileListInfoLiveData.value =
                                                            GsonUtils.fromJson(
                                                                completeStr,
                                                                ESimApnSettingProfileListInfoItem::class.java
                                                            ).apply {
                                                                LogUtils.i("Data.Status:" + Status)
                                                            }
                                                    }else{
                                                        eSimApnSettingProfileInfoLiveData.value =
                                                            GsonUtils.fromJson(
                                                                completeStr,
                                                                ESimApnSettingProfileInfoItem::class.java
                                                            ).apply {
                                                                LogUtils.i("Data.Status:" + Status)
                                                            }
                                                    }


                                                }
                                            "T_GET_eSIM_APN_SETTING_PROFILE_INFO" -> {
                                                    // A reply with neither Result form sets nothing, so
                                                    // observers of both fields get no value.
                                                    if (completeStr.contains("\"Result\":{\"data\":[{")){
                                                        tESimApnSettingProfileListInfoLiveData.value =
                                                            GsonUtils.fromJson(
                                                                completeStr,
                                                                TESimApnSettingProfileListInfoItem::class.java
                                                            ).apply {
                                                                LogUtils.i("Data.Status:" + Status)
                                                            }
                                                    }else if (completeStr.contains("\"Result\":{")){
                                                        tESimApnSettingProfileInfoLiveData.value =
                                                            GsonUtils.fromJson(
                                                                completeStr,
                                                                TESimApnSettingProfileInfoItem::class.java
                                                            ).apply {
                                                                LogUtils.i("Data.Status:" + Status)
                                                            }
                                                    }


                                                }
                                                "PUT_eSIM_ASKEY_APN_INFO" ->{
                                                    // PUT_eSIM_ASKEY_APN_INFO and PUT_SETTINGS_INFO
                                                    // parse into the same type but post to different
                                                    // fields.
                                                    putESimAskeyApnInfoLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            PutESimApnSettingSimInfoItem::class.java
                                                        )
                                                }
                                                "T_SET_eSIM_ASKEY_APN_INFO" ->{
                                                    tPutESimAskeyApnInfoLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            TPutESimApnSettingSimInfoItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }

                                            "T_SET_ATM_APN_PROFILE_INFO" ->{
                                                    tPutATMESimApnSettingSimInfoLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            TPutESimApnSettingSimInfoItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "T_SET_MTM_eSIM_ASKEY_APN_INFO" ->{
                                                    tPutMTMESimAskeyApnInfoLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            TPutESimApnSettingSimInfoItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                                "GET_APN_PROFILE_INDEX_STR" ->{
                                                    tProfileIndexItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            TProfileIndexItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                            "GET_LTE_PROFILE_STR" ->{
                                                    tLteProfileItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            TLteProfileItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                            "T_PUT_LTE_PROFILE" ->{
                                                tPutLteProfileItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        BaseModelItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "eSIM_APN_SETTINGS_SIM_INFO" -> {
                                                eSimApnSettingSimInfoLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        ESimApnSettingsSimInfoItem::class.java
                                                    )
                                            }
                                            "eSIM_APN_SETTINGS_Profile_INDEX" -> {
                                                eSimProfileIndexInfoLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        ESimProfileIndexInfo::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "eSIM_PROFILE_INDEX_INFO_NEW" -> {
                                                eSimProfileSetIndexLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        ESimProfileSetIndex::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "PUT_SETTINGS_INFO" -> {
                                                putESimApnSettingSimInfoLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        PutESimApnSettingSimInfoItem::class.java
                                                    )
                                            }
                                            "APN_SETTINGS_INFO" -> {
                                                // APN_SETTINGS_INFO and APN_SETTINGS_SIM_INFO both
                                                // parse into ApnSettingsItem and differ only in the
                                                // field that receives it.
                                                apnSettingProfileInfoLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        ApnSettingsItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "APN_SETTINGS_SIM_INFO" -> {
                                                apnSetApnItemSimInfoLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        ApnSettingsItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "SET_APN" -> {
                                                setApnItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        SetApnItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "IPV4_INFO" -> {
                                                // Status is read first, so a reply whose Status is
                                                // fail is posted as the plain string fail on the
                                                // shared field instead of being parsed into
                                                // Ipv4Item. Every other Status value is parsed.
                                                val strInfo = JsonUtils.getString(completeStr, "Status")
                                                LogUtils.i(strInfo)
                                                if (strInfo == "fail") {
                                                    ipInfoFailItemLiveData.value =
                                                        "fail"

                                                } else {
                                                    ipv4ItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            Ipv4Item::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }

                                            }
                                            "IPV6_INFO" -> {
                                                // Same Status test as IPV4_INFO, and a failure here
                                                // lands on the same ipInfoFailItemLiveData.
                                                val strInfo = JsonUtils.getString(completeStr, "Status")
                                                LogUtils.i(strInfo)
                                                if (strInfo == "fail") {
                                                    ipInfoFailItemLiveData.value =
                                                        "fail"
                                                } else {
                                                    ipv6ItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            Ipv6Item::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }

                                            }
                                                "T_SET_APN_PROFILE_INFO" -> {
                                                    tPutESimApnSettingSimInfoLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            TPutESimApnSettingSimInfoItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                            "UNLOCK_PIN" -> {
                                                unlockPinItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        UnlockPinItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                        LogUtils.i("UNLOCK_PIN")
                                                    }
                                            }
                                            "UNLOCK_PUK" -> {
                                                unlockPukItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        UnlockPukItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                        "CELLULAR_INFO_EX" -> {
                                            // Same list-before-single order as GET_eSIM_PROFILE. A
                                            // reply with no Result object sets neither 4G field.
                                            if (completeStr.contains("\"Result\":{\"data\":[{")){
                                                radioData4GListItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        RadioData4GListItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }else if (completeStr.contains("\"Result\":{")){
                                                radioData4GItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        RadioData4GItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }

                                        }
                                            "SIGNAL_INFO" -> {
                                                // Raw text, not parsed; observers of
                                                // radioData5GItemLiveData decode it.
                                                radioData5GItemLiveData.value = completeStr
                                            }
                                            "SIGNAL_STRENGTH_INFO" -> {
                                                signalInfoItemLiveData.value = GsonUtils.fromJson(completeStr, SignalInfoItem::class.java).apply {
                                                    LogUtils.i("Data.Status:" + Status)
                                                }
                                            }
                                            "SIM_PIN_LOCK" -> {

                                                simPinLockItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        SimPinLockItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)

                                                    }
                                            }
                                            "SIM_PIN_STATUS" -> {

                                            }
                                            "LOGOUT" -> {
                                                logoutItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        LogoutItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                                "THROUGHPUT_INFORMATION" -> {
                                                    // Only replies containing lte/throughput are parsed.
                                                    // Any other reply for this flag is discarded when
                                                    // completeStr is cleared.
                                                    if (completeStr.contains("lte/throughput")){
                                                        throughputInfoItemLiveData.value =
                                                            GsonUtils.fromJson(
                                                                completeStr,
                                                                ThroughputInfoItem::class.java
                                                            ).apply {
                                                                LogUtils.i("Data.Status:" + Status)
                                                            }
                                                    }
                                                }
                                            "GET_REMEMBER_SIM_PIN" -> {
                                                getRememberPinItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        GetRememberPinItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "SET_REMEMBER_SIM_PIN" -> {
                                                setRememberPinItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        SetRememberPinItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                            "ASKEY_APN_INFO" -> {
                                                try {
                                                    // The reply is not parsed. hasReview is true when
                                                    // the text contains "Result":{"data": exactly, and
                                                    // the other two constructor arguments are always an
                                                    // empty string and ok. The catch swallows any
                                                    // exception from building or setting the item.
                                                    var hasReview = completeStr.contains("\"Result\":{\"data\":")
                                                    askeyApnInfoLiveData.value =
                                                        AskeyApnInfo(
                                                            "",
                                                            hasReview,
                                                            "ok")
                                                } catch (ex: Exception) {

                                                }

                                            }
                                            "FACTORY_RESET" -> {
                                                factoryResetItemLiveData.value =
                                                    GsonUtils.fromJson(
                                                        completeStr,
                                                        FactoryResetItem::class.java
                                                    ).apply {
                                                        LogUtils.i("Data.Status:" + Status)
                                                    }
                                            }
                                                "GET_EID_OF_eSIM" -> {
                                                    eidItemLiveData.value =
                                                        GsonUtils.fromJson(
                                                            completeStr,
                                                            EidItem::class.java
                                                        ).apply {
                                                            LogUtils.i("Data.Status:" + Status)
                                                        }
                                                }
                                            else -> {}
                                            }
                                        }
                                        // Cleared for every reply that parses as JSON, dispatched
                                        // or not, so the next fragment starts a fresh buffer.
                                        completeStr = ""
                                    } else {
                                        // Text that is not yet JSON stays in completeStr for the
                                        // next fragment. These branches do nothing, so every flag
                                        // waits in the same way.
                                        when (requestFlag) {
                                            "ASKEY_APN_INFO" -> {

                                            }
                                            "DOWNLOADING_PROFILE" -> {
                                            }
                                        }
                                    }
                                } catch (ex: UnsupportedEncodingException) {
                                    ex.printStackTrace()
                                } catch (ex: IndexOutOfBoundsException) {
                                    ex.printStackTrace()
                                } catch (ex: NumberFormatException) {
                                    ex.printStackTrace()
                                }
                            }



                        } catch (ex: UnsupportedEncodingException) {
                            ex.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * Checks the device stored by connect, the same test write and writeSpilt make, not the saved
     * MAC that scanBlue's fast path tests. The two checks can therefore disagree when
     * currentBleDevice was never set on this instance.
     */
    fun isConnect():Boolean{
        return BleManager.getInstance().isConnected(currentBleDevice)
    }


}
