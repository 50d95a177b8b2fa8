/*
 * Runs a signal-strength check and then leads on to mounting the outdoor unit. A tap on either
 * test button shows a loading state and writes an LTE status request through the Bluetooth
 * manager. The reply arrives on a LiveData that dataObserver() watches. On an "ok" reply the
 * observer saves the PIN and PUK counts, sets the title, relabels the main button through
 * updateView(), and turns the signal level into a 0–100 bar and a rating through
 * showSignContent(). After that the main button opens an install guide picked by the stored MODEL
 * value, and it asks for confirmation first when the reading was weak.
 */
package com.evderel.ct_android.page.mount_odu

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.widget.DialogUtils
import com.blankj.utilcode.util.LogUtils
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_signal_strength.*
import org.jetbrains.anko.startActivity

/**
 * 信号强度测试
 */
class SignalStrengthActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_signal_strength

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        test_signal.click {
            // The button's role is picked by its shown text, compared with the string resources
            // it is set from (the layout's la_test_signal, then updateView()'s mount_the_Odu).
            if (test_signal.text == getString(R.string.la_test_signal)) {
                // Loading is hidden only in the observer, when any reply arrives on the signal
                // LiveData.
                showLoading()
                BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_SIGNAL", BluetoothApiUtils.getLteStatusStr(), this)
            } else if (test_signal.text == getString(R.string.mount_the_Odu)) {
                // txt_help is visible only when showSignContent() rated the last reading 40 or
                // less, including "N/A". So a weak signal gets a confirmation dialog before the
                // guide opens, and Cancel just closes the dialog.
                if (txt_help.visibility == View.VISIBLE) {
                    DialogUtils.getInstance()?.twoBtnGeneralDialog(this,
                        getString(R.string.Mount_the_ODU_in_this_place_title),
                        getString(R.string.Mount_the_ODU_in_this_place_des),
                        getString(R.string.cancel),
                        DialogInterface.OnClickListener { _, _ ->
                        },
                        getString(R.string.Continue),
                        DialogInterface.OnClickListener { _, _ ->
                            when (PrefUtils.get<Int>("MODEL", 1)) {
                                1 -> {
                                    startActivity<InstallGuideActivity>()
                                }
                                2 -> {
                                    startActivity<eSimInstallGuideActivity>()
                                }
                                3 -> {
                                    startActivity<eSimInstallGuideActivity>()
                                }
                            }
                        })
                } else {
                    // Same model-to-guide mapping as the dialog's Continue action, reached without
                    // confirmation when the reading was above 40.
                    when (PrefUtils.get<Int>("MODEL", 1)) {
                        1 -> {
                            startActivity<InstallGuideActivity>()
                        }
                        2 -> {
                            startActivity<eSimInstallGuideActivity>()
                        }
                        3 -> {
                            startActivity<eSimInstallGuideActivity>()
                        }
                    }
                }
            }
        }
        // This secondary button sends the same request as the first branch, so it stays a retest
        // control after updateView() has relabelled test_signal.
        tv_test_signal.click {
            showLoading()
            BluetoothRtlManager.getInstance()?.write("LTE_STATUS_INFO_SIGNAL", BluetoothApiUtils.getLteStatusStr(), this)
        }
        txt_help.click {
            startActivity<FindGoodPlaceActivity>()
        }
        txt_help.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        txt_help.paint.setAntiAlias(true);//抗锯齿
    }

    override fun dataObserver() {
        BluetoothRtlManager.getInstance()?.lteStatusItemSignalLiveData
            ?.observe(this@SignalStrengthActivity, Observer {
                // Loading is cleared for every reply, but only a Status of "ok" (case-insensitive)
                // changes the screen.
                hideLoading()
                if (it.Status.equals("ok", true)) {
                    PrefUtils.put("COUNT_REMAIN_PIN", it.Result.pin)
                    PrefUtils.put("COUNT_REMAIN_PUK", it.Result.puk)
                    LogUtils.i(it.Result.tech_status)
                    // Title choice: an exact match with the R.string.lte text shows R.string.fog,
                    // any other status containing "5" shows R.string.fig, and anything else is
                    // shown as received.
                    if (TextUtils.equals(it.Result.tech_status, getString(R.string.lte))) {
                        signal_title.text = getString(R.string.fog)
                    } else if (it.Result.tech_status.contains("5")) {
                        signal_title.text = getString(R.string.fig)
                    } else {
                        signal_title.text = it.Result.tech_status
                    }
                    // updateView() runs before the rating is applied, so the labels and visibility
                    // are reset first. showSignContent() then sets the colours and txt_help on
                    // top.
                    updateView()
                    // "N/A" counts as zero. Any other level is parsed as an integer and multiplied
                    // by 20, so level 3 gives 60 of 100 and is rated fair. Text that is not an
                    // integer makes toInt() throw.
                    if (TextUtils.equals(it.Result.signal_level, "N/A")) {
                        ev_progress.setProgress(0.0f, 100.0f)
                        showSignContent(0.0f)
                    } else {
                        ev_progress.setProgress(it.Result.signal_level.toInt() * 20.0f, 100.0f)
                        showSignContent(it.Result.signal_level.toInt() * 20.0f)
                    }
                }
            })
    }

    //初始化标题栏
    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Shows the result views, hides the testing indicator and relabels test_signal to
     * mount_the_Odu. From then on the click handler takes its mount branch.
     */
    private fun updateView() {
        testing.visibility = View.GONE
        tv_test_signal.visibility = View.VISIBLE
        signal_title.visibility = View.VISIBLE
        signal_content.visibility = View.VISIBLE
        test_signal.visibility = View.VISIBLE
        test_signal.text = getString(R.string.mount_the_Odu)
        tv_test_signal.visibility = View.VISIBLE
    }

    private fun testingView() {
        testing.visibility = View.VISIBLE
        tv_test_signal.visibility = View.GONE
        signal_title.visibility = View.GONE
        signal_content.visibility = View.GONE
        test_signal.visibility = View.GONE
        tv_test_signal.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // A fresh MutableLiveData holds no value, so anything that observes this field later is
        // not handed this screen's last reply.
        BluetoothRtlManager.getInstance()?.lteStatusItemSignalLiveData = MutableLiveData()
    }

    /**
     * Takes a 0–100 score and picks one of six bands, each with an upper bound that includes its
     * limit: 0, 20, 40, 60, 80, 100. Scores above 100 change nothing. For example, level 1 gives
     * 20 and is rated poor.
     */
    private fun showSignContent(it: Float) {
        // The three lowest bands show the help link, make the mount button outlined and make the
        // retest button filled, which steers the user toward retesting.
        if (it <= 0) {
            txt_help.visibility = View.VISIBLE
            test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
            test_signal.setTextColor(resources.getColor(R.color.colorHarleyDavidsonOrange))
            test_signal.visibility = View.VISIBLE
            tv_test_signal.setBackgroundResource(R.drawable.selector_btn_login)
            tv_test_signal.setTextColor(resources.getColor(R.color.white))
            signal_content.text = getString(R.string.no_signal)
            signal_content.setTextColor(resources.getColor(R.color.colorSealBrown))
        } else if (it <= 20) {
            txt_help.visibility = View.VISIBLE
            test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
            test_signal.setTextColor(resources.getColor(R.color.colorHarleyDavidsonOrange))
            test_signal.visibility = View.VISIBLE
            tv_test_signal.setBackgroundResource(R.drawable.selector_btn_login)
            tv_test_signal.setTextColor(resources.getColor(R.color.white))
            signal_content.text = getString(R.string.poor)
            signal_content.setTextColor(resources.getColor(R.color.colorSealBrown))
        } else if (it <= 40) {
            txt_help.visibility = View.VISIBLE
            test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
            test_signal.setTextColor(resources.getColor(R.color.colorHarleyDavidsonOrange))
            test_signal.visibility = View.VISIBLE
            tv_test_signal.setBackgroundResource(R.drawable.selector_btn_login)
            tv_test_signal.setTextColor(resources.getColor(R.color.white))
            signal_content.text = getString(R.string.fair_to_poor)
            signal_content.setTextColor(resources.getColor(R.color.colorSealBrown))
        } else if (it <= 60) {
            txt_help.visibility = View.GONE
            test_signal.setBackgroundResource(R.drawable.selector_btn_login)
            test_signal.setTextColor(resources.getColor(R.color.white))
            test_signal.visibility = View.VISIBLE
            tv_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
            tv_test_signal.setTextColor(resources.getColor(R.color.colorHarleyDavidsonOrange))
            signal_content.text = getString(R.string.fair)
            signal_content.setTextColor(resources.getColor(R.color.colorSealBrown))
        } else if (it <= 80) {
            txt_help.visibility = View.GONE
            test_signal.setBackgroundResource(R.drawable.selector_btn_login)
            test_signal.setTextColor(resources.getColor(R.color.white))
            test_signal.visibility = View.VISIBLE
            tv_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
            tv_test_signal.setTextColor(resources.getColor(R.color.colorHarleyDavidsonOrange))
            signal_content.text = getString(R.string.good)
            signal_content.setTextColor(resources.getColor(R.color.green_12AA3F))
        } else if (it <= 100) {
            txt_help.visibility = View.GONE
            test_signal.setBackgroundResource(R.drawable.selector_btn_login)
            test_signal.setTextColor(resources.getColor(R.color.white))
            test_signal.visibility = View.VISIBLE
            tv_test_signal.setBackgroundResource(R.drawable.selector_btn_login_empty)
            tv_test_signal.setTextColor(resources.getColor(R.color.colorHarleyDavidsonOrange))
            signal_content.text = getString(R.string.excellent)
            signal_content.setTextColor(resources.getColor(R.color.green_12AA3F))
        }
    }
}
