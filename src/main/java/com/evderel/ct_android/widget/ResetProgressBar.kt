package com.evderel.ct_android.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.evderel.ct_android.R

/**
 * The factory-reset wait: a full-screen dialog that counts down time (milliseconds) as
 * "msg N Sec", then dismisses itself and calls countdownfinish(). With time 0 it shows msg only.
 */
open class ResetProgressBar(context: Context, private val msg: String, private val time: Int) :
    Dialog(context, R.style.FullScreenDialog) {

    private var countDownTimer: CountDownTimer? = null
    private lateinit var txtLabel: TextView

    constructor(context: Context) : this(context, "", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setBackgroundColor(Color.argb(200, 0, 0, 0))
        layout.addView(ProgressBar(context))
        txtLabel = TextView(context)
        txtLabel.setTextColor(Color.WHITE)
        txtLabel.gravity = Gravity.CENTER
        layout.addView(txtLabel)
        setContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun show() {
        // The first show runs onCreate, which makes txtLabel.
        super.show()
        if (time != 0) {
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(time.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    txtLabel.text = (msg + " " + (millisUntilFinished / 1000) + " Sec").trim()
                }

                override fun onFinish() {
                    dismiss()
                    countdownfinish()
                }
            }.start()
        } else {
            txtLabel.text = msg
        }
    }

    /**
     * Called when the countdown ends.
     */
    open fun countdownfinish() {
    }
}
