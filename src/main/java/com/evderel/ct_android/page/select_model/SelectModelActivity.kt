/*
 * Lets the user pick a device model from a spinner and, on confirm, stores the choice in PrefUtils
 * and opens the matching welcome guide. init wires the confirm button before the spinner listener.
 * The listener keeps confirm disabled until a real model (any position after 0) is chosen. The
 * click handler then maps the spinner's displayed text to three stored values and a guide screen.
 * Both handlers read the same spinner, so the click acts on the selection the listener enabled.
 * The screen finishes itself after confirm.
 */
package com.evderel.ct_android.page.select_model

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.eSim.ESimWelcomeGuideActivity
import com.evderel.ct_android.launcher.WelcomeGuideActivity
import com.evderel.ct_android.nanoSim.NanoSimWelcomeGuideActivity
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import kotlinx.android.synthetic.main.activity_select_model.*
import org.jetbrains.anko.startActivity

class SelectModelActivity : BaseActivity() {
    override fun dataObserver() {}

    override fun getLayoutId(): Int = R.layout.activity_select_model

    override fun init(savedInstanceState: Bundle?) {
        setOnClickListener()
        initSpinner()
    }

    private fun setOnClickListener() {
        btn_confirm.click {
            // Dispatches on the item's displayed text, so these labels must match the spinner's
            // entries exactly. Text that matches no branch writes nothing and starts nothing, yet
            // the screen still finishes.
            when (spinner_type.selectedItem.toString()) {
                "RTL6300" -> {
                    // The stored MODEL code follows the SIM type, not the device: 1 for RTL6300, 2
                    // for every nano SIM entry and 3 for every eSIM entry. MODEL_NAME and MAC_SSID
                    // both get the label with the SIM suffix removed. For example, "NUQ3003M2-nano
                    // SIM" stores MODEL 2 and "NUQ3003M2" for both names, then opens
                    // NanoSimWelcomeGuideActivity.
                    PrefUtils.put("MODEL", 1)
                    PrefUtils.put("MODEL_NAME", "RTL6300")
                    PrefUtils.put("MAC_SSID", "RTL6300")
                    startActivity<WelcomeGuideActivity>()
                }
                "NUQ3000M-eSIM" -> {
                    PrefUtils.put("MODEL", 3)
                    PrefUtils.put("MODEL_NAME", "NUQ3000M")
                    PrefUtils.put("MAC_SSID", "NUQ3000M")
                    startActivity<ESimWelcomeGuideActivity>()
                }
                "NUQ3000M-nano SIM" -> {
                    PrefUtils.put("MODEL", 2)
                    PrefUtils.put("MODEL_NAME", "NUQ3000M")
                    PrefUtils.put("MAC_SSID", "NUQ3000M")
                    startActivity<NanoSimWelcomeGuideActivity>()
                }
                "NUQ2000M-eSIM" -> {
                    PrefUtils.put("MODEL", 3)
                    PrefUtils.put("MODEL_NAME", "NUQ2000M")
                    PrefUtils.put("MAC_SSID", "NUQ2000M")
                    startActivity<ESimWelcomeGuideActivity>()
                }
                "NUQ2000M-nano SIM" -> {
                    PrefUtils.put("MODEL", 2)
                    PrefUtils.put("MODEL_NAME", "NUQ2000M")
                    PrefUtils.put("MAC_SSID", "NUQ2000M")
                    startActivity<NanoSimWelcomeGuideActivity>()
                }
                "NUQ2002-eSIM" -> {
                    PrefUtils.put("MODEL", 3)
                    PrefUtils.put("MODEL_NAME", "NUQ2002")
                    PrefUtils.put("MAC_SSID", "NUQ2002")
                    startActivity<ESimWelcomeGuideActivity>()
                }
                "NUQ2002-nano SIM" -> {
                    PrefUtils.put("MODEL", 2)
                    PrefUtils.put("MODEL_NAME", "NUQ2002")
                    PrefUtils.put("MAC_SSID", "NUQ2002")
                    startActivity<NanoSimWelcomeGuideActivity>()
                }
                "NUQ3003M2-eSIM" -> {
                    PrefUtils.put("MODEL", 3)
                    PrefUtils.put("MODEL_NAME", "NUQ3003M2")
                    PrefUtils.put("MAC_SSID", "NUQ3003M2")
                    startActivity<ESimWelcomeGuideActivity>()
                }
                "NUQ3003M2-nano SIM" -> {
                    PrefUtils.put("MODEL", 2)
                    PrefUtils.put("MODEL_NAME", "NUQ3003M2")
                    PrefUtils.put("MAC_SSID", "NUQ3003M2")
                    startActivity<NanoSimWelcomeGuideActivity>()
                }
                "NUQ3002M2-eSIM" -> {
                    PrefUtils.put("MODEL", 3)
                    PrefUtils.put("MODEL_NAME", "NUQ3002M2")
                    PrefUtils.put("MAC_SSID", "NUQ3002M2")
                    startActivity<ESimWelcomeGuideActivity>()
                }
                "NUQ3002M2-nano SIM" -> {
                    PrefUtils.put("MODEL", 2)
                    PrefUtils.put("MODEL_NAME", "NUQ3002M2")
                    PrefUtils.put("MAC_SSID", "NUQ3002M2")
                    startActivity<NanoSimWelcomeGuideActivity>()
                }
            }
            // Runs after the when on every click, so this screen leaves the back stack whether or
            // not a branch matched, and Back from the guide does not return here.
            finish()
        }
    }

    // The spinner's initial selection only shows the hint and keeps confirm disabled
    private fun initSpinner() {
        // Captured by the listener. Spinner reports its initial selection through onItemSelected;
        // that first callback, and the hint entry (position 0) picked again, are the hint state.
        var isSpinnerFirst = true
        spinner_type.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (isSpinnerFirst || position == 0) {
                    btn_confirm.isEnabled = false
                    // view is the spinner's displayed row for the selection and may be null.
                    // Hiding it leaves the hint_select label as the only visible prompt, and
                    // INVISIBLE keeps the row's space in the layout.
                    view?.visibility = View.INVISIBLE
                    hint_select.visibility = View.VISIBLE
                } else {
                    // Any position after 0 reached after the first callback, e.g. position 3,
                    // enables confirm, shows the chosen row and removes hint_select from the
                    // layout with GONE.
                    btn_confirm.isEnabled = true
                    view?.visibility = View.VISIBLE
                    hint_select.visibility = View.GONE
                }
                // Cleared after every call, so each later selection of a model enables confirm
                // and hides the hint.
                isSpinnerFirst = false
            }
        })

    }
}
