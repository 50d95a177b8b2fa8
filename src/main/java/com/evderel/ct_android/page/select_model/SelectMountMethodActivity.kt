/*
 * Lets the user pick a mount method from a spinner and opens the matching mount guide on confirm.
 * The spinner listener keeps the confirm button disabled and the hint_select label shown until a
 * non-hint entry is chosen after the initial callback. The click handler then maps the spinner's
 * displayed text to a guide screen and finishes this one.
 */
package com.evderel.ct_android.page.select_model

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.page.select_install.PoleMountGuideActivity
import com.evderel.ct_android.page.select_install.WallMountGuideActivity
import com.evderel.ct_android.page.select_install.WindowMountGuideActivity
import com.nx.kv.commonextensions.click
import kotlinx.android.synthetic.main.activity_select_mount_method.*
import org.jetbrains.anko.startActivity

class SelectMountMethodActivity : BaseActivity() {
    override fun dataObserver() {}

    override fun getLayoutId(): Int = R.layout.activity_select_mount_method
    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        setOnClickListener()
        initSpinner()
    }

    private fun initToolbar() {
    }

    private fun setOnClickListener() {
        btn_confirm.click {
            // Matches the displayed label exactly; any other text starts no guide, and the screen
            // still finishes below.
            when(spinner_type.selectedItem.toString()){
                "Wall mount" -> startActivity<WallMountGuideActivity>()
                "Window mount" -> startActivity<WindowMountGuideActivity>()
                "Pole mount" -> startActivity<PoleMountGuideActivity>()
            }
            // Finishing after the guide is started drops this screen from the back stack.
            finish()
        }
    }

    // The spinner's initial selection only shows the hint and keeps confirm disabled
    private fun initSpinner() {
        // Spinner reports its initial selection through onItemSelected; that first call, and the
        // hint entry (position 0) picked again, are the hint state.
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
                    // Hides the selected row, which may be null, so only hint_select shows; GONE
                    // in the other branch removes the hint from the layout.
                    view?.visibility = View.INVISIBLE
                    hint_select.visibility = View.VISIBLE
                } else {
                    btn_confirm.isEnabled = true
                    view?.visibility = View.VISIBLE
                    hint_select.visibility = View.GONE
                }
                // Cleared after every call, so each later selection of a method enables confirm.
                isSpinnerFirst = false
            }
        })

    }
}
