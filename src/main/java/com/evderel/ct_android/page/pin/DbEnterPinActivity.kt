/*
 * Drives the SIM unlock screen for a device reached over Bluetooth. The user types a PIN, or, once
 * the PIN attempts run out, a PUK followed by a new PIN entered twice; each step is sent as a
 * named command through BluetoothRtlManager.write. Replies arrive on LiveData fields of that
 * manager, which dataObserver watches. A successful unlock is followed 1.5 seconds later by an LTE
 * status request, and that reply decides whether to finish with RESULT_OK or count a failed
 * attempt. judgeStatus and the two remaining-attempt counters are the shared state: judgePinOrPuk
 * sets the step, decrements the matching counter and redraws through updateView, while the confirm
 * button and the text watcher read the step.
 */
package com.evderel.ct_android.page.pin

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.constants.CtConstants
import com.evderel.ct_android.utils.SoftKeyBoardListener
import com.evderel.ct_android.widget.DialogImpl
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.backgroundResource

/**
 * The screen moves through four steps held in judgeStatus. Only judgePinOrPuk changes that value,
 * and both the confirm click and every failure reply route through it.
 */
class DbEnterPinActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_enter_pin
    }

    private var errorDialog: AlertDialog? = null

    /**
     * Set on each keyboard show and read on the matching hide, so the top view is moved back only
     * if it was moved up.
     */
    private var isNeedTranslateTopView: Boolean = false
    private var judgeStatus = CtConstants.PIN_PAGE // 0: Pin AND 1: PUK AND 2: new Pin AND 3 confirm new Pin
    /**
     * Offset in pixels that the top view slides by while the keyboard is open; set to -90 on each
     * show.
     */
    private var topViewTranslateY: Float = 0f
    /**
     * Attempts left, held one above the saved value until judgePinOrPuk's first decrement; see
     * init.
     */
    private var countRemainPin: Int = 0
    private var countRemainPuk: Int = 0
    /**
     * newPin holds the entry from the create step so the confirm step can compare against it;
     * pukCode holds the PUK typed earlier. Both go into the UNLOCK_PUK command together.
     */
    private var newPin = ""
    private var pukCode = ""

    /**
     * Runs at construction. Each counter is read as text and raised by one because judgePinOrPuk
     * decrements before it shows a count: a saved "3" becomes 4 here, and the first PIN page call
     * brings it back to 3 and shows "3 attempts remaining." toInt throws if the saved text is not
     * a whole number.
     */
    init {
        countRemainPin = PrefUtils.get("COUNT_REMAIN_PIN", "0").toInt()
        countRemainPin += 1
        countRemainPuk = PrefUtils.get("COUNT_REMAIN_PUK", "0").toInt()
        countRemainPuk += 1
        newPin = ""
        pukCode = ""
    }

    /**
     * Listeners are attached before the first judgePinOrPuk so the view it draws is already wired;
     * then the remember-PIN state is requested from the device.
     */
    override fun init(savedInstanceState: Bundle?) {
        initializeErrorDialog()
        addedtPasswordListener()
        addBtnPasswordVisibleListener()
        keyboardListener()
        initClick()
        initToolbar()
        // Greater than 1 here means the saved PIN count was at least 1. With a saved "0" the
        // counter is 1, so the PUK page opens instead, and after its own decrement it shows the
        // saved PUK count.
        if(countRemainPin > 1) {
            judgePinOrPuk(CtConstants.PIN_PAGE, false)
        }else{
            judgePinOrPuk(CtConstants.PUK_PAGE, false)
        }

        // The loading indicator shown here is hidden by the getRememberPinItemLiveData observer
        // when the reply arrives.
        getNetData()
    }

    /**
     * Each observer handles the reply to one command, comparing Status with the ok string
     * resource. Most non-OK replies hide loading and report a failed attempt through
     * judgePinOrPuk, which costs one attempt from the current counter.
     */
    override fun dataObserver() {
        // Loading is hidden for every reply. On OK the device's answer overrides the local
        // IS_REMEMBER_PIN preference: enable "1" turns it on and any other value turns it off, and
        // the checkbox icon is matched to it.
        BluetoothRtlManager.getInstance()?.getRememberPinItemLiveData?.observe(this@DbEnterPinActivity, Observer {
            LogUtils.i("getRememberPinItemLiveData")
            hideLoading()
            if(TextUtils.equals(it.Status, getString(R.string.ok))){
                if(TextUtils.equals(it.Result?.enable, "1")){
                    PrefUtils.put("IS_REMEMBER_PIN", true)
                    this@DbEnterPinActivity.findViewById<AppCompatImageView>(R.id.check_img).setImageResource(R.mipmap.ic_checkbox)
                }else{
                    PrefUtils.put("IS_REMEMBER_PIN", false)
                    this@DbEnterPinActivity.findViewById<AppCompatImageView>(R.id.check_img).setImageResource(R.mipmap.ic_checkbox_off)
                }
            }
        })

        // After a successful set, the value is read back with GET_REMEMBER_SIM_PIN so the checkbox
        // reflects what the device kept. Loading stays shown until that second reply arrives.
        BluetoothRtlManager.getInstance()?.setRememberPinItemLiveData?.observe(this@DbEnterPinActivity, Observer {
            if(TextUtils.equals(it.Status, getString(R.string.ok))){
                ToastUtils.showShort(getString(R.string.setup_successful))

                BluetoothRtlManager.getInstance()?.write("GET_REMEMBER_SIM_PIN", BluetoothApiUtils.getRememberSimPin(), this@DbEnterPinActivity)
            }else{
                hideLoading()
            }
        })

        // Reply to the UNLOCK_PUK sent from the confirm step. On OK the result is checked through
        // an LTE status request after 1.5 seconds. On failure the screen returns to the PUK page
        // with a dialog, using one PUK attempt.
        BluetoothRtlManager.getInstance()?.unlockPukItemLiveData?.observe(this@DbEnterPinActivity, Observer
        {
            LogUtils.i("unlockPukItemLiveData")
            if(TextUtils.equals(it.Status, getString(R.string.ok))) {
                // The delay waits on the io scheduler, and the write is made on the main thread.
                Observable.timer(1500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this@DbEnterPinActivity)
                }
            }else{
                hideLoading()
                judgePinOrPuk(CtConstants.PUK_PAGE, true)
            }
        })

        // Handled like the PUK reply, except that a failure is counted against whichever step
        // judgeStatus currently holds.
        BluetoothRtlManager.getInstance()?.unlockPinItemLiveData?.observe(this@DbEnterPinActivity, Observer
        {
            LogUtils.i("unlockPinItemLiveData${GsonUtils.toJson(it)}")
            if(TextUtils.equals(it.Status, getString(R.string.ok))){
                Observable.timer(1500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this@DbEnterPinActivity)
                }
            }else{
                hideLoading()
                judgePinOrPuk(judgeStatus, true)
            }
        })

        // Reply to LTE_STATUS_INFO_ENTER, the final check after any unlock. The device's pin, puk
        // and sim_status values are saved first, so the next opening of this screen starts its
        // counters from them.
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveEnterData?.observe(this@DbEnterPinActivity, Observer {
            LogUtils.i("lteStatusItemLiveEnterData")
            if(TextUtils.equals(it.Status, getString(R.string.ok))){
                PrefUtils.put("COUNT_REMAIN_PIN", it.Result.pin)
                PrefUtils.put("COUNT_REMAIN_PUK", it.Result.puk)
                PrefUtils.put("SIM_STATUS", it.Result.sim_status)

                // The sim_status values "1" and "2" take identical branches, and any other value
                // is treated as a failed attempt. Within those branches, success needs pin to
                // equal "3". Otherwise the failure goes to the PIN page if that is the current
                // step, and to the PUK page from any other step.
                when{
                    TextUtils.equals(it.Result.sim_status, "1") -> {
                        if(TextUtils.equals(it.Result.pin, "3")){
                            // A countRemainPin above zero means the PIN path was used, so the
                            // screen closes with RESULT_OK. At zero the PUK path was used. If the
                            // caller also passed both isClickLock and isCheck, one more
                            // SIM_PIN_LOCK is sent with flag "0" and the text still in the field,
                            // which after the confirm step is the new PIN; its reply closes the
                            // screen because the counter is still zero.
                            if(countRemainPin > 0){
                                hideLoading()
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            }else {
                                if(intent.getBooleanExtra("isClickLock", false)){
                                    if(intent.getBooleanExtra("isCheck", false)) {
                                        BluetoothRtlManager.getInstance()?.write("SIM_PIN_LOCK", BluetoothApiUtils.putSimPinStatusStr("0", findViewById<EditText>(R.id.edit_sim).text.toString()), this@DbEnterPinActivity)
                                    }else{
                                        hideLoading()
                                        setResult(Activity.RESULT_OK, Intent())
                                        finish()
                                    }
                                }else{
                                    hideLoading()
                                    setResult(Activity.RESULT_OK, Intent())
                                    finish()
                                }
                            }
                        }else{
                            hideLoading()
                            // Redisplaying the PIN page decrements countRemainPin and shows the
                            // wrong-PIN dialog. From the PUK, create or confirm step, the PUK page
                            // is shown instead and a PUK attempt is used.
                            if(judgeStatus == CtConstants.PIN_PAGE) {
                                judgePinOrPuk(judgeStatus, true)
                            }else{
                                judgePinOrPuk(CtConstants.PUK_PAGE, true)
                            }
                        }
                    }

                    TextUtils.equals(it.Result.sim_status, "2") -> {
                        if(TextUtils.equals(it.Result.pin, "3")){
                            if(countRemainPin > 0){
                                hideLoading()
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            }else {
                                if(intent.getBooleanExtra("isClickLock", false)){
                                    if(intent.getBooleanExtra("isCheck", false)) {
                                        BluetoothRtlManager.getInstance()?.write("SIM_PIN_LOCK", BluetoothApiUtils.putSimPinStatusStr("0", findViewById<EditText>(R.id.edit_sim).text.toString()), this@DbEnterPinActivity)
                                    }else{
                                        hideLoading()
                                        setResult(Activity.RESULT_OK, Intent())
                                        finish()
                                    }
                                }else{
                                    hideLoading()
                                    setResult(Activity.RESULT_OK, Intent())
                                    finish()
                                }
                            }
                        }else{
                            hideLoading()
                            if(judgeStatus == CtConstants.PIN_PAGE) {
                                judgePinOrPuk(judgeStatus, true)
                            }else{
                                judgePinOrPuk(CtConstants.PUK_PAGE, true)
                            }
                        }
                    }
                    else ->{
                        hideLoading()
                        if(judgeStatus == CtConstants.PIN_PAGE) {
                            judgePinOrPuk(judgeStatus, true)
                        }else{
                            judgePinOrPuk(CtConstants.PUK_PAGE, true)
                        }
                    }
                }
            }
        })

        // Reply to SIM_PIN_LOCK. While PIN attempts remain, success is confirmed through the
        // delayed LTE status request. With none left, which happens for the extra write from the
        // LTE handler, the screen closes with RESULT_OK. A failure counts against the current
        // step.
        BluetoothRtlManager.getInstance()?.simPinLockItemLiveData?.observe(this@DbEnterPinActivity, Observer
        {
            LogUtils.i("simPinLockItemLiveData")
            if(TextUtils.equals(it.Status, getString(R.string.ok))){
                if(countRemainPin > 0){
                    Observable.timer(1500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_ENTER", BluetoothApiUtils.getLteStatusStr(), this@DbEnterPinActivity)
                    }
                }else{
                    hideLoading()
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }else{
                hideLoading()
                judgePinOrPuk(judgeStatus, true)
            }
        })
    }

    /**
     * Asks the device whether it remembers the SIM PIN; called from init.
     */
    private fun getNetData(){
        showLoading()
        BluetoothRtlManager.getInstance()?.write("GET_REMEMBER_SIM_PIN", BluetoothApiUtils.getRememberSimPin(), this@DbEnterPinActivity)
    }

    private fun initToolbar() {
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    /**
     * Tapping the remember-PIN row flips the local preference and icon at once, then sends the new
     * value ("1" for on, "0" for off). The replies handled in dataObserver set the final state.
     */
    private fun initClick(){
        findViewById<ConstraintLayout>(R.id.remember_pin).click {
            showLoading()
            if(PrefUtils.get("IS_REMEMBER_PIN", false)){
                PrefUtils.put("IS_REMEMBER_PIN", false)
                this@DbEnterPinActivity.findViewById<AppCompatImageView>(R.id.check_img).setImageResource(R.mipmap.ic_checkbox_off)
                BluetoothRtlManager.getInstance()?.write("SET_REMEMBER_SIM_PIN", BluetoothApiUtils.setRememberSimPin("0"), this@DbEnterPinActivity)
            }else{
                PrefUtils.put("IS_REMEMBER_PIN", true)
                this@DbEnterPinActivity.findViewById<AppCompatImageView>(R.id.check_img).setImageResource(R.mipmap.ic_checkbox)
                BluetoothRtlManager.getInstance()?.write("SET_REMEMBER_SIM_PIN", BluetoothApiUtils.setRememberSimPin("1"), this@DbEnterPinActivity)
            }
        }

        // The confirm button acts on judgeStatus. Only the PIN step and a match on the confirm
        // step contact the device. The PUK and create steps just store the typed text, clear the
        // field and move on; the cleared field disables the button until new input reaches four
        // characters.
        findViewById<Button>(R.id.btn_confirm).click {
            when(judgeStatus){
                CtConstants.PIN_PAGE -> {
                    if (countRemainPin > 0) {
                        showLoading()
                        // The isCheck extra from the launching intent picks the flag sent with the
                        // PIN: "0" when it is true, "1" otherwise.
                        if (intent.getBooleanExtra("isCheck", false)) {
                            BluetoothRtlManager.getInstance()?.write("SIM_PIN_LOCK", BluetoothApiUtils.putSimPinStatusStr("0", findViewById<EditText>(R.id.edit_sim).text.toString()), this@DbEnterPinActivity)
                        } else {
                            BluetoothRtlManager.getInstance()?.write("SIM_PIN_LOCK", BluetoothApiUtils.putSimPinStatusStr("1", findViewById<EditText>(R.id.edit_sim).text.toString()), this@DbEnterPinActivity)
                        }
                    }else{
                        // With no PIN attempts left, the click only re-runs the PIN page, which
                        // clamps the counter at zero and offers the PUK unlock dialog.
                        judgePinOrPuk(CtConstants.PIN_PAGE, true)
                    }
                }
                // The PUK is not checked at this point; it is kept in pukCode and later sent
                // together with the new PIN. With no PUK attempts left, the click shows the
                // exhausted dialog.
                CtConstants.PUK_PAGE-> {if(countRemainPuk > 0){
                    pukCode = findViewById<EditText>(R.id.edit_sim).text.toString()
                    findViewById<EditText>(R.id.edit_sim).setText("")
                    judgePinOrPuk(CtConstants.CREATE_PIN_PAGE, true)
                }else{
                    judgePinOrPuk(CtConstants.PUK_PAGE, true)
                }
                }
                CtConstants.CREATE_PIN_PAGE-> {
                    newPin = findViewById<EditText>(R.id.edit_sim).text.toString()
                    findViewById<EditText>(R.id.edit_sim).setText("")
                    judgePinOrPuk(CtConstants.CONFIRM_PIN_PAGE, true)
                }

                // A mismatch costs no attempt: the retry dialog clears the field and returns to
                // the create step, so both entries must be typed again.
                CtConstants.CONFIRM_PIN_PAGE-> {
                    if(TextUtils.equals(newPin, findViewById<EditText>(R.id.edit_sim).text.toString())){
                        showLoading()
                        BluetoothRtlManager.getInstance()?.write("UNLOCK_PUK", BluetoothApiUtils.getUnlockPukStr(newPin, pukCode), this@DbEnterPinActivity)
                    }else{
                        DialogUtils.getInstance()?.showGeneralDialog(this@DbEnterPinActivity, getString(R.string.confirm_not_match_title), getString(R.string.confirm_not_match_des), getString(R.string.retry), DialogInterface.OnClickListener { _, _ ->
                            findViewById<EditText>(R.id.edit_sim).setText("")
                            judgePinOrPuk(CtConstants.CREATE_PIN_PAGE, true)
                            updateView(getString(R.string.create_new_pin), getString(R.string.create_new_pin_msg), null, getString(R.string.new_sim_pin), getString(R.string.create), View.GONE, View.GONE)
                        })
                    }
                }
            }
        }
    }

    /**
     * Sets the step, then for the PIN and PUK pages decrements the matching counter before
     * deciding what to show, so every such call uses an attempt whether or not a dialog appears.
     * Example: countRemainPin 2 and a wrong PIN gives 1 and a retry dialog showing 1; another
     * wrong PIN gives 0, and the locked dialog whose unlock button opens the PUK page without a
     * dialog. The create and confirm steps only change the text.
     */
    private fun judgePinOrPuk(status: Int, isShowDialog: Boolean){
        judgeStatus = status
        when(status){
            CtConstants.PIN_PAGE-> {
                countRemainPin--
                if (countRemainPin > 0) {
                    if(isShowDialog) {
                        var content = resources.getString(R.string.incorrect_puk_msg)
                        content = String.format(content, countRemainPin)

                        DialogUtils.getInstance()?.showGeneralDialog(this@DbEnterPinActivity, getString(R.string.wrong_pin_code_title), content, getString(R.string.retry), DialogInterface.OnClickListener { _, _ ->
                            findViewById<EditText>(R.id.edit_sim).setText("")
                        })
                    }
                } else {
                    // Clamping keeps repeated clicks at zero from driving the counter negative, so
                    // the zero checks elsewhere still hold.
                    countRemainPin = 0
                    if(isShowDialog) {
                        // Cancel finishes the activity without setting a result.
                        DialogUtils.getInstance()?.showTipDialog(this@DbEnterPinActivity, getString(R.string.SIM_is_Locked), getString(R.string.sim_block_msg), getString(R.string.unlock), getString(R.string.cancel), object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                findViewById<EditText>(R.id.edit_sim).setText("")
                                judgePinOrPuk(CtConstants.PUK_PAGE, false)
                            }

                            override fun negativeButton(dialog: DialogInterface, which: Int) {
                                finish()
                                dialog.dismiss()
                            }
                        })
                    }
                }
                // Runs on every PIN-page call, so the count line is refreshed even when it reaches
                // zero; the remember-PIN row is shown only on this page.
                updateView(getString(R.string.unlock_sim_card_title), null, "$countRemainPin attempts remaining.", getString(R.string.sim_pin), getString(R.string.OK), View.VISIBLE, View.VISIBLE)
            }

            // The PUK follows the same pattern: a saved "10" starts at 11, and the first PUK page
            // shows 10.
            CtConstants.PUK_PAGE-> {
                countRemainPuk--
                if(countRemainPuk > 0){
                    if(isShowDialog) {
                        DialogUtils.getInstance()?.showTipDialog(this@DbEnterPinActivity, getString(R.string.incorrect_puk), String.format(resources.getString(R.string.incorrect_puk_msg), countRemainPuk), getString(R.string.retry), null, object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                findViewById<EditText>(R.id.edit_sim).setText("")
                            }

                            override fun negativeButton(dialog: DialogInterface, which: Int) {
                            }
                        })
                    }
                    // Reached only while PUK attempts remain. At zero the view keeps its previous
                    // text, and if no dialog was asked for, nothing else happens either.
                    updateView(getString(R.string.enter_puk), null, "$countRemainPuk attempts remaining.", "PUK", getString(R.string.OK), View.VISIBLE, View.GONE)
                }else{
                    countRemainPuk = 0
                    if(isShowDialog) {
                        // The OK button on the exhausted dialog closes the screen without a
                        // result.
                        DialogUtils.getInstance()?.showTipDialog(this@DbEnterPinActivity, getString(R.string.PUK_exhausted), getString(R.string.PUK_exhausted_des), getString(R.string.OK), null, object : DialogImpl {
                            override fun positiveButton(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                findViewById<EditText>(R.id.edit_sim).setText("")
                                finish()
                            }

                            override fun negativeButton(dialog: DialogInterface, which: Int) {
                            }
                        })
                    }
                }
            }

            CtConstants.CREATE_PIN_PAGE-> {
                updateView(getString(R.string.create_new_pin), getString(R.string.create_new_pin_msg), null, getString(R.string.new_sim_pin), getString(R.string.create), View.GONE, View.GONE)
            }

            CtConstants.CONFIRM_PIN_PAGE-> {
                updateView(getString(R.string.confirm_new_pin), getString(R.string.confirm_new_pin_msg), null, getString(R.string.new_sim_pin), getString(R.string.confirm), View.GONE, View.GONE)
            }
        }
    }

    /**
     * A null content or count text hides that line; otherwise the line is shown with the text.
     * is_show_count_remain is applied after the null check, so it has the last word on the count
     * line: a count string passed with View.GONE stays hidden.
     */
    private fun updateView(title_str: String, content_str: String?, count_remain_str: String?, til_sim_hint_str: String, btn_confirm_str: String, is_show_count_remain: Int, is_show_remember_pin: Int){
        findViewById<TextView>(R.id.tv_title).text = title_str
        if(content_str == null) findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.GONE else {
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_content).text = content_str
        }

        if(count_remain_str == null) findViewById<AppCompatTextView>(R.id.count_remain).visibility = View.GONE else {
            findViewById<AppCompatTextView>(R.id.count_remain).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.count_remain).text = count_remain_str
        }

        findViewById<TextInputLayout>(R.id.til_sim).hint = til_sim_hint_str
        findViewById<Button>(R.id.btn_confirm).text = btn_confirm_str
        findViewById<AppCompatTextView>(R.id.count_remain).visibility = is_show_count_remain
        findViewById<ConstraintLayout>(R.id.remember_pin).visibility = is_show_remember_pin
    }

    /**
     * Slides the layout while the soft keyboard is open. The bottom view always moves up by the
     * keyboard height less 120 pixels, for example to -680 with an 800 pixel keyboard. The top
     * container also moves by topViewTranslateY when needed, and the hide callback plays the same
     * animations in reverse.
     */
    private fun keyboardListener(){
        SoftKeyBoardListener.setListener(this, object :
                SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                topViewTranslateY = (-90).toFloat()
                var mainScreenHeight = findViewById<LinearLayoutCompat>(R.id.constraint_layout).measuredHeight
                // The top view needs to move when the main height minus the bottom view's y
                // position plus the keyboard height is positive: 1800 - 1500 + 800 = 1100 moves
                // it.
                isNeedTranslateTopView = mainScreenHeight - getViewRawY(findViewById<ConstraintLayout>(R.id.bottom_view)) + height > 0
                if(isNeedTranslateTopView) {
                    LogUtils.i("键盘打开")
                    val animator = ObjectAnimator.ofFloat(findViewById<LinearLayoutCompat>(R.id.constraint_layout), "translationY", 0.toFloat(), topViewTranslateY)
                    animator.duration = 500
                    animator.start()

                    val animator2 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.bottom_view), "translationY", 0.toFloat(), (0 - height + 120).toFloat())
                    animator2.duration = 400
                    animator2.start()
                }else{
                    val animator2 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.bottom_view), "translationY", 0.toFloat(), (0 - height + 120).toFloat())
                    animator2.duration = 400
                    animator2.start()
                }
            }

            // The reversal relies on isNeedTranslateTopView from the last show and on this
            // callback receiving the same height, since the start value is rebuilt from it.
            override fun keyBoardHide(height: Int) {
                if(isNeedTranslateTopView) {
                    LogUtils.i("键盘关闭")
                    val animator = ObjectAnimator.ofFloat(findViewById<LinearLayoutCompat>(R.id.constraint_layout), "translationY", topViewTranslateY, 0.toFloat())
                    animator.duration = 500
                    animator.start()

                    val animator2 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.bottom_view), "translationY", (0 - height + 120).toFloat(), 0.toFloat())
                    animator2.duration = 400
                    animator2.start()
                }else{
                    val animator2 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.bottom_view), "translationY", (0 - height + 120).toFloat(), 0.toFloat())
                    animator2.duration = 400
                    animator2.start()
                }
            }
        })
    }

    /**
     * getLocationInWindow fills in x and y; only y, relative to the window, is returned.
     */
    private fun getViewRawY(bottomView: View): Int {
        val location = IntArray(2)
        bottomView.getLocationInWindow(location)
        return location[1]
    }

    /**
     * The eye button switches between the two framework singleton transformation methods,
     * comparing by identity. With any other transformation set on the field, the click does
     * nothing.
     */
    private fun addBtnPasswordVisibleListener() {
        findViewById<ConstraintLayout>(R.id.btn_eye_ctr).click {
            val transformationMethod = findViewById<EditText>(R.id.edit_sim).transformationMethod
            if (transformationMethod == PasswordTransformationMethod.getInstance()) {
                findViewById<ImageButton>(R.id.btn_eye).backgroundResource = R.mipmap.ic_visbility_off
                findViewById<EditText>(R.id.edit_sim).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else if (transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                findViewById<ImageButton>(R.id.btn_eye).backgroundResource = R.mipmap.ic_visbility
                findViewById<EditText>(R.id.edit_sim).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    private fun initializeErrorDialog() {
        errorDialog = AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("")
                .create()
    }

    /**
     * Ties the field's text and focus to the eye button's visibility and the confirm button's
     * enabled state.
     */
    private fun addedtPasswordListener() {
        findViewById<EditText>(R.id.edit_sim).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The eye button shows only when the field has both text and focus.
            override fun afterTextChanged(s: Editable) {
                if (checkPasswordhasValue(s) && findViewById<EditText>(R.id.edit_sim).hasFocus()) {
                    setPasswordEyeButtonVISIBLE(View.VISIBLE)
                } else {
                    setPasswordEyeButtonVISIBLE(View.INVISIBLE)
                }

                // Every step accepts 4 to 8 characters: 3 or 9 disables confirm, and 4 through 8
                // enable it. Empty text always disables it. A judgeStatus outside the four steps
                // leaves the button unchanged.
                if (checkPasswordhasValue(s)) {
                    when(judgeStatus){
                        CtConstants.PIN_PAGE-> {
                            if (findViewById<EditText>(R.id.edit_sim).text.length in 4..8) {
                                setLoginButtonEnable(true)
                            } else {
                                setLoginButtonEnable(false)
                            }
                        }

                        CtConstants.PUK_PAGE-> {
                            if (findViewById<EditText>(R.id.edit_sim).text.length in 4..8) {
                                setLoginButtonEnable(true)
                            } else {
                                setLoginButtonEnable(false)
                            }
                        }

                        CtConstants.CREATE_PIN_PAGE-> {
                            if (findViewById<EditText>(R.id.edit_sim).text.length in 4..8) {
                                setLoginButtonEnable(true)
                            } else {
                                setLoginButtonEnable(false)
                            }
                        }

                        CtConstants.CONFIRM_PIN_PAGE-> {
                            if (findViewById<EditText>(R.id.edit_sim).text.length in 4..8) {
                                setLoginButtonEnable(true)
                            } else {
                                setLoginButtonEnable(false)
                            }
                        }
                    }
                } else {
                    setLoginButtonEnable(false)
                }
            }
        })

        // Losing focus always hides the eye button; gaining focus shows it only if text is
        // present.
        findViewById<EditText>(R.id.edit_sim).setOnFocusChangeListener { view, b ->
            if (b){
                if(checkPasswordhasValue(findViewById<EditText>(R.id.edit_sim).text)){
                    setPasswordEyeButtonVISIBLE(View.VISIBLE)
                }else{
                    setPasswordEyeButtonVISIBLE(View.INVISIBLE)
                }
            }else{
                setPasswordEyeButtonVISIBLE(View.INVISIBLE)
            }
        }
    }

    private fun checkPasswordhasValue(password: Editable): Boolean {
        return password.length > 0
    }

    private fun setPasswordEyeButtonVISIBLE(state: Int) {
        findViewById<ImageButton>(R.id.btn_eye).visibility = state
    }

    private fun setLoginButtonEnable(enable: Boolean) {
        findViewById<Button>(R.id.btn_confirm).isEnabled = enable
    }

    /**
     * Puts fresh LiveData into the manager's fields so that a later observer, which LiveData would
     * otherwise hand the last stored value, does not act on this screen's old replies.
     */
    override fun onDestroy() {
        super.onDestroy()

        LogUtils.i("onDestory")
        BluetoothRtlManager.getInstance()?.getRememberPinItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.setRememberPinItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.unlockPinItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.unlockPukItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.lteStatusItemLiveEnterData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.simPinLockItemLiveData = MutableLiveData()
    }
}
