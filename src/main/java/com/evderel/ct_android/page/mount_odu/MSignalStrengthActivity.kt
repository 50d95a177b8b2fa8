/*
 * Runs a signal strength test for the unit over Bluetooth, turns each reported RSRP into a level
 * from 0 to 5, shows it on a progress bar with a text rating, and lets the user save readings into
 * the shared list OduApplication.signalMutableList. A tap on test_signal sends a
 * SIGNAL_STRENGTH_INFO request, and the reply arrives through the LiveData observed in
 * dataObserver. That observer builds signalStrengthBean and refreshes the views. A tap on
 * cl_test_signal then stores that bean after a 500 ms delay, and once five readings are kept the
 * oldest is dropped. The state of both buttons is read back from their current text, so every
 * branch depends on the exact string resources set elsewhere in this class.
 */
package com.evderel.ct_android.page.mount_odu

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evderel.ct_android.OduApplication
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.SignalInfoItem
import com.evderel.ct_android.bean.SignalStrengthBean
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.page.select_model.SelectMountMethodActivity
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import kotlinx.android.synthetic.main.activity_signal_strength_m.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * Screen for testing signal strength; init wires the buttons, dataObserver handles readings, and
 * the two must agree on the button texts.
 */
class MSignalStrengthActivity : BaseActivity() {
    // 测试完成后的数据实体类
    lateinit var signalStrengthBean: SignalStrengthBean

    //可保存信号的序号上限
    private val maxNum = 6
    /**
     * Position that the next saved reading would take. updateResultNum keeps it between 1 and 5,
     * or sets it to maxNum once the list is full, and that value sends the save tap to the
     * confirmation dialog instead.
     */
    private var currentNum = 1 // 当前测试序号

    override fun getLayoutId() = R.layout.activity_signal_strength_m

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        test_signal.click {
            // The button's state is tracked by its visible text, compared with the string
            // resources it is set from.
            if (test_signal.text == getString(R.string.test_again)) {
                // Saving is blocked until a new reading arrives; the observer enables
                // cl_test_signal again at that point.
                showLoading()
                cl_test_signal.isEnabled = false
                //发起测试请求事件
                BluetoothRtlManager.getInstance()
                    ?.write("SIGNAL_STRENGTH_INFO", BluetoothApiUtils.getSignalInfoStr(), this)
            } else if (test_signal.text == getString(R.string.signal_strength_finish)) {
                // Ends testing. The help line shows how many readings are saved, and the next tap
                // on cl_test_signal goes to its reset branch because tv_test_signal now reads
                // test_again.
                cl_test_signal.isEnabled = true
                txt_help.show()
                signal_strength_content.gone()
                txt_help.text = String.format(
                    resources.getString(R.string.signal_strength_result),
                    OduApplication.signalMutableList.size
                )
                test_signal.text = getString(R.string.mount_the_Odu)
                tv_test_signal.text = getString(R.string.test_again)
                result_finish.gone()
            } else if (test_signal.text == getString(R.string.mount_the_Odu)) {
                // Third state, reached only after the finish branch above has renamed the button.
                startActivity<SelectMountMethodActivity>()
            }

        }
        cl_test_signal.click {
            // Reset branch: hides the result views through initView and puts test_signal back in
            // its request state with an empty progress bar.
            if (tv_test_signal.text == getString(R.string.test_again)) {
                initView()
                test_signal.text = getString(R.string.test_again)
                signal_strength_content.show()
                signal_strength_content.text = getString(R.string.signal_strength_content_f)
                txt_help.gone()
                ev_progress.setProgress(0f, 100f)
            } else {
                // currentNum is below maxNum only while fewer than five readings are saved, so in
                // that case the reading is stored without asking.
                if (currentNum < maxNum) {
                    showLoading()
                    // The reading is stored 500 ms later on the main thread, with the loading
                    // indicator shown in between.
                    val mainHandler = Handler(Looper.getMainLooper())
                    val r = Runnable {
                        hideLoading()
                        result_finish.show()
                        // Drops the oldest entry first, so a full list stays at five: with five
                        // saved, index 0 is removed and the new bean becomes the fifth.
                        if (OduApplication.signalMutableList.size == 5) {
                            OduApplication.signalMutableList.removeAt(0)
                        }
                        OduApplication.signalMutableList.add(signalStrengthBean)
                        // Disabled after storing so the same bean cannot be added twice; the next
                        // reading enables it again.
                        cl_test_signal.isEnabled = false
                    }
                    mainHandler.postDelayed(r, 500)
                } else {
                    //弹窗，确认保存新信号并移除最早的数据
                    DialogUtils.getInstance()
                        ?.twoBtnGeneralDialog(
                            this,
                            getString(R.string.signal_strength_save_new_dialog_title),
                            getString(R.string.signal_strength_save_new_dialog_des),
                            getString(R.string.cancel),
                            { _, _ -> },
                            getString(R.string.Save)
                        ) { _, _ ->
                            showLoading()
                            // Same delayed store as above, run only after the user confirms
                            // replacing the oldest reading.
                            val mainHandler = Handler(Looper.getMainLooper())
                            val r = Runnable {
                                hideLoading()
                                result_finish.show()
                                if (OduApplication.signalMutableList.size == 5) {
                                    OduApplication.signalMutableList.removeAt(0)
                                }
                                OduApplication.signalMutableList.add(signalStrengthBean)
                                cl_test_signal.isEnabled = false

                            }
                            mainHandler.postDelayed(r, 500)
                        }

                }
            }
        }
        txt_help.click {
            // showSignContent sets this text only for levels 0 to 2, where the link leads to
            // advice on placement; any other text, such as the saved count set on finish, opens
            // the results list.
            if (txt_help.text == getString(R.string.signal_strength_txt_help)) {
                startActivity<FindGoodPlaceActivity>()
            } else {
                startActivity<SignalStrengthResultActivity>()
            }
        }
        //文字加下划线
        txt_help.apply {
            // Assigning flags clears every other paint flag, so anti-aliasing has to be switched
            // back on after it.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
    }

    /**
     * dataObserver 添加对 signalInfoItemLiveData 的监听
     */
    override fun dataObserver() {
        // A reading that an earlier screen, still open behind this one, left in the holder is not
        // this screen's: LiveData would hand it over at once.
        val earlier = BluetoothRtlManager.getInstance()?.signalInfoItemLiveData?.value
        // Each reading is compared by identity with the value captured above, so only readings
        // that arrive after this call are handled.
        BluetoothRtlManager.getInstance()?.signalInfoItemLiveData
            ?.observe(this, Observer { signalInfoItem: SignalInfoItem ->
                if (signalInfoItem === earlier) return@Observer
                val signalLevel: Int
                val signalRssi: Int
                val nowTime: Long = System.currentTimeMillis()
                // A tech_status equal to the lte string resource is scored with LTE thresholds. A
                // lte_rsrp of "N/A" becomes -200, which falls in level 0, and any other value that
                // is not an integer throws from toInt.
                if (TextUtils.equals(
                        signalInfoItem.Result.tech_status,
                        getString(R.string.lte)
                    )
                ) {
                    signal_title.text = getString(R.string.fog)
                    signalRssi =
                        if (signalInfoItem.Result.lte_rsrp == "N/A") -200 else signalInfoItem.Result.lte_rsrp.toInt() // lte_rsrp
                    // Bands of 8 dB: -117 and below is 0, above -85 is 5. For example, -100 lies
                    // in (-101, -93] and gives level 3.
                    signalLevel =
                        if (signalRssi <= -117) 0 else if (-117 < signalRssi && signalRssi <= -109) 1 else if (-109 < signalRssi && signalRssi <= -101) 2 else if (-101 < signalRssi && signalRssi <= -93) 3 else if (-93 < signalRssi && signalRssi <= -85) 4 else 5

                } else if (signalInfoItem.Result.tech_status?.contains("5") == true) {//5G
                    // Any other status containing "5" counts as 5G. Only the title differs from
                    // the final branch below.
                    signal_title.text = getString(R.string.fig)
                    // The 5g_rsrp key is read from the JSON form of Result built with Gson. "N/A"
                    // maps to -10000, the value the display code later checks for.
                    signalRssi =
                        if (JsonUtils.getString(
                                GsonUtils.toJson(signalInfoItem.Result),
                                "5g_rsrp"
                            ) == "N/A"
                        ) -10000 else JsonUtils.getString(
                            GsonUtils.toJson(signalInfoItem.Result),
                            "5g_rsrp"
                        ).toInt()// 5g_rsrp
                    // 5G bands are 12 dB stronger than the LTE ones: -105 and below is 0, above
                    // -73 is 5. For example, -90 lies in (-97, -89] and gives level 2.
                    signalLevel =
                        if (signalRssi <= -105) 0 else if (-105 < signalRssi && signalRssi <= -97) 1 else if (-97 < signalRssi && signalRssi <= -89) 2 else if (-89 < signalRssi && signalRssi <= -81) 3 else if (-81 < signalRssi && signalRssi <= -73) 4 else 5

                } else {
                    // An unrecognised status is shown as it is and scored with the 5G key and
                    // thresholds.
                    signal_title.text = signalInfoItem.Result.tech_status
                    signalRssi =
                        if (JsonUtils.getString(
                                GsonUtils.toJson(signalInfoItem.Result),
                                "5g_rsrp"
                            ) == "N/A"
                        ) -10000 else JsonUtils.getString(
                            GsonUtils.toJson(signalInfoItem.Result),
                            "5g_rsrp"
                        ).toInt()

                    signalLevel =
                        if (signalRssi <= -105) 0 else if (-105 < signalRssi && signalRssi <= -97) 1 else if (-97 < signalRssi && signalRssi <= -89) 2 else if (-89 < signalRssi && signalRssi <= -81) 3 else if (-81 < signalRssi && signalRssi <= -73) 4 else 5
                }

                // This is the only place the bean is set, so a save tap reads whichever reading
                // came last.
                signalStrengthBean = SignalStrengthBean(
                    signalLevel,
                    nowTime,
                    signalRssi
                )
                //数据返回后，允许保存信号
                cl_test_signal.isEnabled = true
                radio_data.show()
                // Only the 5G sentinel is shown as N/A. The LTE sentinel -200 is printed as a
                // number.
                if (signalRssi == -10000) {
                    radio_data.text = "RSRP " + "N/A" + " dBm"
                } else {
                    radio_data.text =
                        "RSRP" + signalStrengthBean.Rsrp + " dBm"
                }
                // Each level is worth 20 percent, so level 3 fills 60 of 100.
                ev_progress.setProgress(signalLevel * 20f, 100f)
                // Runs before updateView and showSignContent, so the save button label and
                // currentNum match the list size before the button is shown.
                updateResultNum()
                updateView()
                //根据进度显示信号描述
                showSignContent(signalLevel * 20f)
                //判定测试按键的状态
                if (test_signal.text == getString(R.string.test_again)) {
                    // The first reading after a request turns the request button into the finish
                    // button; later readings leave it as it is.
                    test_signal.text = getString(R.string.signal_strength_finish)
                    signal_strength_content.show()
                    signal_strength_content.text = getString(R.string.signal_strength_content_t)
                }
                //取消加载中标识
                hideLoading()
            })
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Request state: only test_signal is visible, and results and saving are hidden.
     */
    private fun initView() {
        testing.visibility = View.GONE
        cl_test_signal.visibility = View.GONE
        signal_title.visibility = View.GONE
        signal_content.visibility = View.GONE
        test_signal.visibility = View.VISIBLE
    }

    /**
     * Result state: shows the rating views and the save button, and hides the testing indicator.
     */
    private fun updateView() {
        testing.visibility = View.GONE
        cl_test_signal.visibility = View.VISIBLE
        signal_title.visibility = View.VISIBLE
        signal_content.visibility = View.VISIBLE
        test_signal.visibility = View.VISIBLE

    }


    /**
     * 将按钮中保存的信号强度修改为正确序号
     */
    private fun updateResultNum() {
        // With fewer than five saved, the label offers the next slot. For example, 2 saved shows 3
        // and sets currentNum to 3. With five saved, the label shows 5 and the save goes through
        // the replace dialog.
        if (OduApplication.signalMutableList.size < 5) {
            tv_test_signal.text = String.format(
                resources.getString(R.string.signal_strength_result),
                OduApplication.signalMutableList.size + 1
            )
            currentNum = OduApplication.signalMutableList.size + 1
        } else {
            tv_test_signal.text = String.format(
                resources.getString(R.string.signal_strength_result),
                OduApplication.signalMutableList.size
            )
            // maxNum is one above the list limit, so the currentNum < maxNum check in init fails.
            currentNum = maxNum
        }

        result_finish.gone()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Swaps in an empty holder, so a screen that fetches signalInfoItemLiveData afterwards
        // does not start with this screen's last reading.
        BluetoothRtlManager.getInstance()?.let {
            it.signalInfoItemLiveData = MutableLiveData()
        }
    }

    /**
     * showSignContent 根据进度显示对应的信号描述和按钮样式
     */
    private fun showSignContent(progress: Float) {
        // Takes the progress value, which is level times 20 and so one of 0, 20, 40, 60, 80 or
        // 100, and maps each value to one branch. Levels 0 to 2 show the placement help link with
        // a brown rating, level 3 hides the link, and levels 4 and 5 use green.
        when {
            progress <= 0 -> {
                txt_help.visibility = View.VISIBLE
                //1
                txt_help.text = getString(R.string.signal_strength_txt_help)
                test_signal.setBackgroundResource(R.drawable.selector_btn_login)
                test_signal.textColor = resources.getColor(R.color.white)
                test_signal.visibility = View.VISIBLE
                cl_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
                tv_test_signal.textColor = resources.getColor(R.color.colorHarleyDavidsonOrange)
                signal_content.text = getString(R.string.no_signal)
                signal_content.textColor = resources.getColor(R.color.colorSealBrown)
            }
            progress <= 20f -> {
                txt_help.visibility = View.VISIBLE
                //2
                txt_help.text = getString(R.string.signal_strength_txt_help)
                test_signal.setBackgroundResource(R.drawable.selector_btn_login)
                test_signal.textColor = resources.getColor(R.color.white)
                test_signal.visibility = View.VISIBLE
                cl_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
                tv_test_signal.textColor = resources.getColor(R.color.colorHarleyDavidsonOrange)
                signal_content.text = getString(R.string.poor)
                signal_content.textColor = resources.getColor(R.color.colorSealBrown)

            }
            progress <= 40f -> {
                txt_help.visibility = View.VISIBLE
                //3
                txt_help.text = getString(R.string.signal_strength_txt_help)
                test_signal.setBackgroundResource(R.drawable.selector_btn_login)
                test_signal.textColor = resources.getColor(R.color.white)
                test_signal.visibility = View.VISIBLE
                cl_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
                tv_test_signal.textColor = resources.getColor(R.color.colorHarleyDavidsonOrange)
                signal_content.text = getString(R.string.fair_to_poor)
                signal_content.textColor = resources.getColor(R.color.colorSealBrown)

            }
            progress <= 60f -> {
                //4
                txt_help.visibility = View.GONE
                test_signal.setBackgroundResource(R.drawable.selector_btn_login)
                test_signal.textColor = resources.getColor(R.color.white)
                test_signal.visibility = View.VISIBLE
                cl_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
                tv_test_signal.textColor = resources.getColor(R.color.colorHarleyDavidsonOrange)
                signal_content.text = getString(R.string.fair)
                signal_content.textColor = resources.getColor(R.color.colorSealBrown)
            }
            // Level 4, progress 80: rated good, shown in green.
            progress <= 80f -> {
                //5
                txt_help.visibility = View.GONE
                test_signal.setBackgroundResource(R.drawable.selector_btn_login)
                test_signal.textColor = resources.getColor(R.color.white)
                test_signal.visibility = View.VISIBLE
                cl_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
                tv_test_signal.textColor = resources.getColor(R.color.colorHarleyDavidsonOrange)
                signal_content.text = getString(R.string.good)
                signal_content.textColor = resources.getColor(R.color.green_12AA3F)
            }
            // Level 5, progress 100. A value above 100 would match no branch and leave the views
            // as they were.
            progress <= 100f -> {
                //6
                txt_help.visibility = View.GONE
                test_signal.setBackgroundResource(R.drawable.selector_btn_login)
                test_signal.textColor = resources.getColor(R.color.white)
                test_signal.visibility = View.VISIBLE
                cl_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
                tv_test_signal.textColor = resources.getColor(R.color.colorHarleyDavidsonOrange)
                signal_content.text = getString(R.string.excellent)
                signal_content.textColor = resources.getColor(R.color.green_12AA3F)
            }
        }
    }
}
