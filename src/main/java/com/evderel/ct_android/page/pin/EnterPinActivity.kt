/*
 * Drives a SIM unlock screen that talks to a device through the Bluetooth manager. The user enters
 * a PIN; once PIN attempts run out, the user enters a PUK and then a new PIN typed twice. Each
 * step sends the matching command, and the results come back on LiveData observed in dataObserver.
 * judgeStatus holds the current step, and judgePinOrPuk both switches steps and redraws the labels
 * through updateView, pre-decrementing the local attempt counters on PIN and PUK steps. After a
 * successful unlock the screen polls the LTE status once a second until the SIM status is usable,
 * then routes onward or falls back to the entry step.
 */
package com.evderel.ct_android.page.pin

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.constants.CtConstants
import com.evderel.ct_android.page.dashboard.DashboardActivity
import com.evderel.ct_android.page.login.LoginActivity
import com.evderel.ct_android.page.mount_odu.FindPlaceActivity
import com.evderel.ct_android.page.mount_odu.MFindPlaceActivity
import com.evderel.ct_android.utils.SoftKeyBoardListener
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.PrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_enter_pin.*
import org.jetbrains.anko.startActivity

class EnterPinActivity : BaseActivity() {
    /**
     * Counts LTE status requests since the last successful unlock; it is set to 1 with the first
     * request, incremented before each retry and compared against the limits in the lteStatus
     * observer.
     */
    private var requestLteStatusNum = 0
    /**
     * Retry limit for SIM statuses other than "1", "2" and "8"; it is reset to the constant each
     * time an unlock succeeds.
     */
    private var requestLteStatusCountNum = CtConstants.REQUEST_LTE_STATUS_COUNT_NUM

    /** 0 输入Pin  1 输入Puk  2 新Pin  3 确认新Pin */
    private var judgeStatus = CtConstants.PIN_PAGE

    /**
     * Stored remaining count plus one, because judgePinOrPuk pre-decrements on every PIN or PUK
     * display. A stored "3" gives 4 here; the first PIN page drops it to 3 and shows "3 attempts
     * remaining.". A non-numeric stored value makes toInt throw while the activity is constructed.
     */
    private var countRemainPin = PrefUtils.get("COUNT_REMAIN_PIN", "0").toInt() + 1
    /**
     * Same offset for the PUK count. It is only decremented once a PUK step is shown, so while the
     * user stays on PIN steps it stays one above the stored value.
     */
    private var countRemainPuk = PrefUtils.get("COUNT_REMAIN_PUK", "0").toInt() + 1

    /**
     * Offset given to the top layout when the keyboard opens, paired with the flag below so that
     * keyBoardHide reverses exactly what keyBoardShow played.
     */
    private var topViewTranslateY = 0f
    private var isNeedTranslateTopView = false

    /**
     * Values collected across the PUK flow: pukCode from the PUK step and newPin from the create
     * step. Both are sent together in UNLOCK_PUK once the confirm step matches newPin.
     */
    private var newPin = ""
    private var pukCode = ""

    private var errorDialog: AlertDialog? = null


    /**
     * Listeners are wired before the first step is chosen, so the text watcher already sees the
     * right judgeStatus. The "isPin" extra defaults to true. The first call passes false, so the
     * counter drops to its displayed value without an error dialog. getNetData runs last and keeps
     * loading shown until the remember-PIN state returns.
     */
    override fun init(savedInstanceState: Bundle?) {
        initializeErrorDialog()

        // ... forncus edittext of password
        addedtPasswordListener()

        // ... password visible btn listener
        addBtnPasswordVisibleListener()

        // ... listened keyboard is open or close
        keyboardListener()

        initClick()

        initToolbar()

        if (intent.getBooleanExtra("isPin", true)) {
            judgePinOrPuk(CtConstants.PIN_PAGE, false)
        } else {
            judgePinOrPuk(CtConstants.PUK_PAGE, false)
        }

        // ... get net data
        getNetData()
    }

    /**
     * Observers are tied to this activity's lifecycle. Unlock results and status results arrive
     * separately: a successful unlock only starts status polling, and the screen leaves only when
     * polling reports a usable SIM.
     */
    override fun dataObserver() {
        // ... Get remember_pin
        BluetoothRtlManager.getInstance()?.getRememberPinItemLiveData?.observe(this) {
            // Ends the loading started by getNetData or by the set path. The checkbox and
            // preference are taken from the device's answer, overriding any change initClick made
            // before the request.
            hideLoading()
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                if (TextUtils.equals(it.Result?.enable, "1")) {
                    // ... save to sp
                    PrefUtils.put("IS_REMEMBER_PIN", true)
                    check_img.setImageResource(R.mipmap.ic_checkbox)
                } else {
                    // ... save to sp
                    PrefUtils.put("IS_REMEMBER_PIN", false)
                    check_img.setImageResource(R.mipmap.ic_checkbox_off)
                }
            }
        }

        // ... Set remember_pin
        BluetoothRtlManager.getInstance()?.setRememberPinItemLiveData?.observe(this) {
            // On success the state is read back with GET, whose observer hides loading and redraws
            // the checkbox. On failure only loading is hidden, so the preference and icon keep the
            // value set before the request.
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                ToastUtils.showShort(getString(R.string.setup_successful))
                // ... get remember_pin
                BluetoothRtlManager.getInstance()?.write("GET_REMEMBER_SIM_PIN", BluetoothApiUtils.getRememberSimPin(), this)
            } else {
                hideLoading()
            }
        }

        // ... unlock puk
        BluetoothRtlManager.getInstance()?.unlockPukItemLiveData?.observe(this) {
            // A rejected PUK returns to the PUK step, not to the new-PIN steps. That decrements
            // countRemainPuk and shows the incorrect-PUK or exhausted dialog.
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                // Starts status polling from count 1 with a fresh limit.
                requestLteStatusNum = 1
                requestLteStatusCountNum = CtConstants.REQUEST_LTE_STATUS_COUNT_NUM
                BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this)
            } else {
                hideLoading()
                judgePinOrPuk(CtConstants.PUK_PAGE, true)
            }
        }

        // ... unlock pin
        BluetoothRtlManager.getInstance()?.unlockPinItemLiveData?.observe(this) {
            // Same as the PUK result, except that a rejected PIN redraws the current step with a
            // dialog, which spends one local PIN attempt.
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                requestLteStatusNum = 1
                requestLteStatusCountNum = CtConstants.REQUEST_LTE_STATUS_COUNT_NUM
                BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this)
            } else {
                hideLoading()
                judgePinOrPuk(judgeStatus, true)
            }
        }

        // ... lte status
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveEnterData?.observe(this) {
            // Remaining counts and SIM status are stored on every ok response, but only in
            // preferences; countRemainPin and countRemainPuk in this instance are not reassigned
            // from them. A non-ok response does nothing here.
            if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                PrefUtils.put("COUNT_REMAIN_PIN", it.Result.pin)
                PrefUtils.put("COUNT_REMAIN_PUK", it.Result.puk)
                PrefUtils.put("SIM_STATUS", it.Result.sim_status)
                // "1" and "2" end polling and leave. "8" retries up to
                // MAX_REQUEST_LTE_STATUS_COUNT_NUM with an equality check. Any other value retries
                // until requestLteStatusCountNum is reached.
                when (it.Result.sim_status) {
                    "1" -> {
                        hideLoading()
                        // Navigation happens unless this is a reconnect while logged in; in that
                        // case the activity only finishes. Otherwise all activities are closed and
                        // a target is chosen. The dashboard opens when the stored IS_INSTALL list
                        // contains the stored MAC_ADDRESS value. If not, MFindPlaceActivity opens
                        // for the three listed model names and FindPlaceActivity for any other
                        // name, including an empty one.
                        if (!intent.getBooleanExtra("isReconnect", false) || !OduApplication.isLogin) {
                            val isInstallList = PrefUtils.get("IS_INSTALL", arrayListOf<String>())
                            AppManager.getAppManager().finishAllActivity()
                            val macAddress: String = PrefUtils.get("MAC_ADDRESS", "")
                            if (isInstallList.contains(macAddress)) {
                                startActivity<DashboardActivity>()
                            } else {
                                when(PrefUtils.get("MODEL_NAME", "")) {
                                    "NUQ2002", "NUQ3002M2", "NUQ3003M2" -> {
                                        startActivity<MFindPlaceActivity>()
                                    }
                                    else -> {
                                        startActivity<FindPlaceActivity>()
                                    }
                                }
                            }
                        }
                        // Only this branch also closes LoginActivity by class; the "2" branch
                        // below is otherwise identical.
                        AppManager.getAppManager().finishActivity(LoginActivity::class.java)
                        finish()
                    }
                    "2" -> {
                        hideLoading()
                        if (!intent.getBooleanExtra("isReconnect", false) || !OduApplication.isLogin) {
                            val isInstallList = PrefUtils.get("IS_INSTALL", arrayListOf<String>())
                            AppManager.getAppManager().finishAllActivity()
                            val macAddress: String = PrefUtils.get("MAC_ADDRESS", "")
                            if (isInstallList.contains(macAddress)) {
                                startActivity<DashboardActivity>()
                            } else {
                                when(PrefUtils.get("MODEL_NAME", "")) {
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
                    "8" -> {
                        // Because the counter starts at 1 and rises by one before each retry, the
                        // equality is reached exactly. With a limit of 5, the first request plus
                        // four retries about a second apart are sent before falling back.
                        if (requestLteStatusNum == CtConstants.MAX_REQUEST_LTE_STATUS_COUNT_NUM) {
                            hideLoading()
                            // Falling back redraws the entry step with a dialog. From any PUK-side
                            // step this returns to the PUK step, so new-PIN entry starts over
                            // there.
                            if (judgeStatus == CtConstants.PIN_PAGE) {
                                judgePinOrPuk(judgeStatus, true)
                            } else {
                                judgePinOrPuk(CtConstants.PUK_PAGE, true)
                            }
                        } else {
                            // The timer waits off the main thread and delivers on it, so the
                            // counter change and the next write both run on the main thread.
                            Observable.timer(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    requestLteStatusNum++
                                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this)
                                }
                        }
                    }
                    else -> {
                        // Here the limit is requestLteStatusCountNum and the comparison is >=, so
                        // the fallback also happens if the counter has already passed the limit.
                        if (requestLteStatusNum >= requestLteStatusCountNum) {
                            hideLoading()
                            if (judgeStatus == CtConstants.PIN_PAGE) {
                                judgePinOrPuk(judgeStatus, true)
                            } else {
                                judgePinOrPuk(CtConstants.PUK_PAGE, true)
                            }
                        } else {
                            Observable.timer(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    requestLteStatusNum++
                                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this)
                                }
                        }
                    }
                }
            }
        }

    }

    /**
     * Called once from init. The answer arrives in the getRememberPinItemLiveData observer, which
     * hides the loading indicator.
     */
    private fun getNetData() {
        showLoading()
        // ... get remember_pin
        BluetoothRtlManager.getInstance()?.write("GET_REMEMBER_SIM_PIN", BluetoothApiUtils.getRememberSimPin(), this)
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_enter_pin
    }

    private fun initClick() {
        // Turning the option off asks for confirmation first; turning it on does not. In both
        // paths the preference and icon change before the device answers, and SET_REMEMBER_SIM_PIN
        // carries "0" or "1".
        remember_pin.click {
            if (PrefUtils.get("IS_REMEMBER_PIN", false)) {
                DialogUtils.getInstance()?.showTipDialog(
                        this@EnterPinActivity,
                        getString(R.string.please_confirm_your_action),
                        getString(R.string.please_confirm_your_action_des),
                        getString(R.string.OK),
                        getString(R.string.cancel),
                        object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                showLoading()
                                // ... save to sp
                                PrefUtils.put("IS_REMEMBER_PIN", false)
                                check_img.setImageResource(R.mipmap.ic_checkbox_off)
                                // ... set remember_pin
                                BluetoothRtlManager.getInstance()?.write("SET_REMEMBER_SIM_PIN", BluetoothApiUtils.setRememberSimPin("0"), this@EnterPinActivity)
                            }

                            // Cancel only dismisses; nothing has been changed at that point.
                            override fun negativeButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        })
            } else {
                showLoading()
                // ... save to sp
                PrefUtils.put("IS_REMEMBER_PIN", true)
                check_img.setImageResource(R.mipmap.ic_checkbox)
                // ... set remember_pin
                BluetoothRtlManager.getInstance()?.write("SET_REMEMBER_SIM_PIN", BluetoothApiUtils.setRememberSimPin("1"), this@EnterPinActivity)
            }
        }

        btn_confirm.click {
            // Each press advances judgeStatus one step. PIN sends UNLOCK_PIN directly, while the
            // PUK and create steps only store the field and move on, so the device first checks
            // the PUK when the confirm step sends UNLOCK_PUK.
            when (judgeStatus) {
                CtConstants.PIN_PAGE -> {
                    // With no attempts left the PIN isn't sent. Redrawing the PIN step drives the
                    // counter to -1, resets it to 0 and shows the SIM-locked dialog offering the
                    // PUK step.
                    if (countRemainPin > 0) {
                        showLoading()
                        BluetoothRtlManager.getInstance()?.write("UNLOCK_PIN", BluetoothApiUtils.getUnlockPinStr(edit_sim.text.toString()), this@EnterPinActivity) }
                    else {
                        judgePinOrPuk(CtConstants.PIN_PAGE, true)
                    }
                }
                CtConstants.PUK_PAGE -> {
                    if (countRemainPuk > 0) {
                        // The field is cleared so the next step starts empty. setText fires the
                        // text watcher, which disables the button until 4 to 8 characters are
                        // typed again.
                        pukCode = edit_sim.text.toString()
                        edit_sim.setText("")
                        judgePinOrPuk(CtConstants.CREATE_PIN_PAGE, true)
                    } else {
                        judgePinOrPuk(CtConstants.PUK_PAGE, true)
                    }
                }
                CtConstants.CREATE_PIN_PAGE -> {
                    newPin = edit_sim.text.toString()
                    edit_sim.setText("")
                    judgePinOrPuk(CtConstants.CONFIRM_PIN_PAGE, true)
                }
                CtConstants.CONFIRM_PIN_PAGE -> {
                    // On a mismatch, the dialog's action clears the field and returns to the
                    // create step; the extra updateView call repeats the labels judgePinOrPuk
                    // already set for that step.
                    if (TextUtils.equals(newPin, edit_sim.text.toString())) {
                        showLoading()
                        BluetoothRtlManager.getInstance()?.write("UNLOCK_PUK", BluetoothApiUtils.getUnlockPukStr(newPin, pukCode),
                                this@EnterPinActivity)
                    } else {
                        DialogUtils.getInstance()?.showGeneralDialog(
                            this@EnterPinActivity,
                            getString(R.string.PINs_did_not_match),
                            getString(R.string.PINs_did_not_match_des),
                            getString(R.string.try_again))
                        { _, _ ->
                            edit_sim.setText("")
                            judgePinOrPuk(CtConstants.CREATE_PIN_PAGE, true)
                            updateView(
                                getString(R.string.create_new_pin),
                                getString(R.string.create_new_pin_msg),
                                null,
                                getString(R.string.new_sim_pin),
                                getString(R.string.create),
                                View.GONE, View.GONE)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets judgeStatus, then draws that step. For PIN and PUK it first pre-decrements the counter,
     * so each call spends one attempt; isShowDialog false is used when entering a step without a
     * failed attempt. The create and confirm steps only change labels and touch no counter.
     */
    private fun judgePinOrPuk(status: Int, isShowDialog: Boolean) {
        judgeStatus = status
        when (status) {
            CtConstants.PIN_PAGE -> {
                // Example: countRemainPin 2 becomes 1, which is > 0, so the wrong-PIN dialog shows
                // and the label reads "1 attempts remaining."; from 1 it becomes 0 and the locked
                // branch runs.
                if (--countRemainPin > 0) {
                    if (isShowDialog) {
                        DialogUtils.getInstance()?.showGeneralDialog(
                                this@EnterPinActivity,
                                getString(R.string.wrong_pin_code_title),
                                getString(R.string.incorrect_pin_code_des),
                                getString(R.string.try_again)
                        ) { _, _ ->
                            edit_sim.setText("")
                        }
                    }
                } else {
                    // Clamped so later calls and the label never go below 0.
                    countRemainPin = 0
                    if (isShowDialog) {
                        DialogUtils.getInstance()?.showTipDialog(
                                this@EnterPinActivity,
                                getString(R.string.SIM_is_Locked),
                                getString(R.string.sim_block_msg),
                                getString(R.string.unlock),
                                getString(R.string.cancel),
                                object : DialogImpl {
                                    // Unlock moves to the PUK step without a dialog, which still
                                    // decrements countRemainPuk to its displayed value.
                                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        edit_sim.setText("")
                                        judgePinOrPuk(CtConstants.PUK_PAGE, false)
                                    }

                                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                    }
                                })
                    }
                }

                // Runs in both branches, so the label always shows the count after this call's
                // decrement.
                updateView(
                    getString(R.string.unlock_sim_card_title),
                    null,
                    "$countRemainPin attempts remaining.",
                    getString(R.string.sim_pin),
                    getString(R.string.OK),
                    View.VISIBLE, View.VISIBLE)
            }
            CtConstants.PUK_PAGE -> {
                // Unlike the PIN case, the labels are only updated while attempts remain. When
                // they run out, the screen keeps its previous text and only the exhausted dialog
                // is shown, if requested.
                if (--countRemainPuk > 0) {
                    if (isShowDialog) {
                        var tips: String? = resources.getString(R.string.incorrect_puk_msg)
                        // The remaining count is formatted into the incorrect-PUK resource string.
                        tips = String.format(tips!!, countRemainPuk)
                        DialogUtils.getInstance()?.showTipDialog(
                                this@EnterPinActivity,
                                "Incorrect PUK",
                                tips,
                                getString(R.string.try_again),
                                null,
                                object : DialogImpl {
                                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        edit_sim.setText("")
                                    }

                                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                                    }
                                })
                    }

                    updateView(
                        getString(R.string.enter_puk),
                        getString(R.string.pin_error),
                        "$countRemainPuk attempts remaining.",
                        getString(R.string.PUK),
                        getString(R.string.OK),
                        View.VISIBLE, View.GONE)
                } else {
                    countRemainPuk = 0
                    if (isShowDialog) {
                        DialogUtils.getInstance()?.showTipDialog(
                                this@EnterPinActivity,
                                getString(R.string.PUK_exhausted),
                                getString(R.string.PUK_exhausted_des),
                                getString(R.string.OK),
                                null,
                                object : DialogImpl {
                                    // Confirming the exhausted dialog opens the dashboard without
                                    // closing other activities and finishes this one; this dialog
                                    // has no cancel action.
                                    override fun positiveButton(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        edit_sim.setText("")
                                        startActivity<DashboardActivity>()
                                        finish()
                                    }

                                    override fun negativeButton(dialog: DialogInterface, which: Int) {
                                    }
                                })
                    }
                }
            }
            CtConstants.CREATE_PIN_PAGE -> {
                updateView(
                    getString(R.string.create_new_pin),
                    getString(R.string.create_new_pin_msg),
                    null,
                    getString(R.string.new_sim_pin),
                    getString(R.string.create),
                    View.GONE, View.GONE)
            }
            CtConstants.CONFIRM_PIN_PAGE -> {
                updateView(
                    getString(R.string.confirm_new_pin),
                    getString(R.string.confirm_new_pin_msg),
                    null,
                    getString(R.string.new_sim_pin),
                    getString(R.string.confirm),
                    View.GONE, View.GONE)
            }
        }
    }

    /**
     * Null content or count text hides that view; otherwise the view is shown with the text. The
     * two Int arguments are View visibility constants applied last, so is_show_count_remain
     * overrides the visibility chosen from count_remain_str.
     */
    private fun updateView(
        title_str: String,
        content_str: String?,
        count_remain_str: String?,
        til_sim_hint_str: String,
        btn_confirm_str: String,
        is_show_count_remain: Int,
        is_show_remember_pin: Int
    ) {
        tv_title.text = title_str
        if (content_str == null)
            tv_content.visibility = View.GONE
        else {
            tv_content.visibility = View.VISIBLE
            tv_content.text = content_str
        }
        if (count_remain_str == null)
            count_remain.visibility = View.GONE
        else {
            count_remain.visibility = View.VISIBLE
            count_remain.text = count_remain_str
        }
        // ... hint
        til_sim.hint = til_sim_hint_str
        // ... button
        btn_confirm.text = btn_confirm_str
        // ... 状态
        count_remain.visibility = is_show_count_remain
        // ... remember pin
        remember_pin.visibility = is_show_remember_pin

    }

    /**
     * Animates translationY on the top layout and the bottom view as the soft keyboard opens and
     * closes.
     */
    private fun keyboardListener() {
        SoftKeyBoardListener.setListener(
            this,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    topViewTranslateY = -90f
                    val topViewHeight = constraint_layout.measuredHeight
                    val bottomViewRawY = getViewRawY(bottom_view)

                    // The top layout is lifted by 90 px only if its height plus the keyboard
                    // height exceeds the bottom view's window y. For example, height 1000, bottom
                    // view at 1200 and keyboard 300 give 100 > 0, so it moves; with a 150 px
                    // keyboard the result is -50 and only the bottom view moves.
                    isNeedTranslateTopView = ((topViewHeight - bottomViewRawY + height) > 0)
                    if (isNeedTranslateTopView) {
                        LogUtils.i("键盘打开")
                        ObjectAnimator.ofFloat(constraint_layout, "translationY", 0F, topViewTranslateY).apply {
                            duration = 500
                            start()
                        }
                        // The bottom view always rises by the keyboard height minus 120; a 700 px
                        // keyboard moves it to -580.
                        ObjectAnimator.ofFloat(
                            bottom_view,
                            "translationY",
                            0F,
                            (0 - height + 120).toFloat()
                        ).apply {
                            duration = 400
                            start()
                        }
                    } else
                        ObjectAnimator.ofFloat(
                            bottom_view,
                            "translationY",
                            0F,
                            (0 - height + 120).toFloat()
                        ).apply {
                            duration = 400
                            start()
                        }
                }

                // Reverses the show animations using the height passed on hide, and uses the
                // stored isNeedTranslateTopView to decide whether the top layout returns too.
                override fun keyBoardHide(height: Int) {
                    if (isNeedTranslateTopView) {
                        LogUtils.i("键盘关闭")
                        ObjectAnimator.ofFloat(constraint_layout, "translationY", topViewTranslateY, 0F).apply {
                            duration = 500
                            start()
                        }
                        ObjectAnimator.ofFloat(
                            bottom_view,
                            "translationY",
                            (0 - height + 120).toFloat(),
                            0F
                        ).apply {
                            duration = 400
                            start()
                        }
                    } else
                        ObjectAnimator.ofFloat(
                            bottom_view,
                            "translationY",
                            (0 - height + 120).toFloat(),
                            0F
                        ).apply {
                            duration = 400
                            start()
                        }
                }
            })
    }

    /**
     * Returns the y coordinate relative to the window, not the screen, taken from the second
     * element that getLocationInWindow fills.
     */
    private fun getViewRawY(bottomView: View): Int {
        val location = IntArray(2)
        bottomView.getLocationInWindow(location)
        return location[1]
    }


    /**
     * 显示明文或者密文  按钮点击监听
     */

    private fun addBtnPasswordVisibleListener() {

        // Toggles by comparing against the two shared singleton instances. If the field uses any
        // other transformation method, or none, the click does nothing.
        btn_eye_ctr.click {
            val transformationMethod = edit_sim.transformationMethod
            if (transformationMethod == PasswordTransformationMethod.getInstance()) {
                // 当前是显示密文状态，点击后切换到显示明码
                btn_eye.setBackgroundResource(R.mipmap.ic_visbility_off)
                edit_sim.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else if (transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                // 当前是显示密码状态，点击后切换到显示密文
                btn_eye.setBackgroundResource(R.mipmap.ic_visbility)
                edit_sim.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
    }


    private fun initializeErrorDialog() {
        errorDialog = AlertDialog.Builder(this).setTitle("").setMessage("")?.create()
    }

    private fun addedtPasswordListener() {
        // The eye icon shows only when the field has text and focus. The confirm button is enabled
        // only for 4 to 8 characters on any of the four steps.
        edit_sim.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(pwdEditable: Editable) {
                //密码框判断是否有值显示小眼睛
                if (checkPasswordhasValue(pwdEditable) && edit_sim.hasFocus()) {
                    setPasswordEyeButtonVISIBLE(View.VISIBLE)
                } else {
                    setPasswordEyeButtonVISIBLE(View.INVISIBLE)
                }
                if (checkPasswordhasValue(pwdEditable)) {
                    when (judgeStatus) {
                        // A judgeStatus outside these four constants leaves the button state as it
                        // was.
                        CtConstants.PIN_PAGE, CtConstants.PUK_PAGE, CtConstants.CREATE_PIN_PAGE, CtConstants.CONFIRM_PIN_PAGE -> {
                            setLoginButtonEnable(
                                edit_sim.text.toString()
                                    .length in 4..8
                            )
                        }
                    }
                } else {
                    setLoginButtonEnable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Covers focus changes that happen without a text edit, so the eye hides when focus leaves
        // and reappears on return if text exists.
        edit_sim.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    //密码框判断是否有值显示小眼睛
                    if (checkPasswordhasValue(edit_sim.getText())) setPasswordEyeButtonVISIBLE(View.VISIBLE) else setPasswordEyeButtonVISIBLE(
                        View.INVISIBLE
                    )
                } else {
                    setPasswordEyeButtonVISIBLE(View.INVISIBLE)
                }
            }
    }

    private fun checkPasswordhasValue(password: Editable): Boolean {
        return password.isNotEmpty()
    }

    private fun setPasswordEyeButtonVISIBLE(state: Int) {
        btn_eye.visibility = state
    }

    private fun setLoginButtonEnable(enable: Boolean) {
        btn_confirm.isEnabled = enable
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each LiveData is replaced with a new empty instance, so its retained last value is not
        // redelivered when the next screen observes the same field on the shared manager.
        BluetoothRtlManager.getInstance()?.getRememberPinItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.setRememberPinItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.unlockPinItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.unlockPukItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveEnterData = MutableLiveData()
    }
}
