/*
 * A full-screen dialog that shows a message, optionally with a countdown in seconds that closes
 * the dialog when it runs out. The label view exists only after onCreate, which the Dialog runs
 * during its first show, so show sets the text only after calling super.show(). With a nonzero
 * time, a CountDownTimer rewrites the label every second and records the seconds left, which
 * getLeftTime reports back in milliseconds.
 */
package com.evderel.ct_android.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.evderel.ct_android.R;

public class BaseProgressBar extends Dialog {

    private final String TAG = "BaseProgressBar";
    private String msg;
    private CountDownTimer countDownTimer;
    private TextView txtLabel;
    private int time = 0;
    /**
     * Whole seconds left at the last tick; it stays 0 until a countdown ticks.
     */
    private int leftTime = 0;

    public BaseProgressBar(Context context) {
        super(context, R.style.FullScreenDialog);
        this.msg = "";
    }

    public BaseProgressBar(Context context,String msg) {
        super(context, R.style.FullScreenDialog);
        this.msg = msg;
    }

    /**
     * time is the countdown length in milliseconds, as passed to CountDownTimer; 0 means no
     * countdown.
     */
    public BaseProgressBar(Context context,String msg, int time) {
        super(context, R.style.FullScreenDialog);
        this.time = time;
        this.msg = msg;
    }

    public int getLeftTime() {
        // Turns whole seconds back into milliseconds, so precision is one second; 4 becomes 4000.
        return leftTime * 1000;
    }

    public void setTime(int time){
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_progressbar);
        findViewById(R.id.layout).getBackground().setAlpha(200);
        txtLabel = findViewById(R.id.txt_label);
    }

    @Override
    public void show() {
        super.show();

        if (time != 0){
            counDownTimerText();
        }else {
            txtLabel.setText(msg);
        }
    }

    private void counDownTimerText(){
        // A timer left from an earlier show would dismiss this one early.
        stopCountDownTimer();
        // Ticks every 1000 ms. A tick reporting 4980 ms left gives leftTime 4 and the label "msg 4
        // Sec", because integer division drops the remainder.
        countDownTimer=new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long time) {

                leftTime = (int)time/1000;
                String displayText = msg + " " + String.valueOf(leftTime) + " Sec";
                txtLabel.setText(displayText);
            }
            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();

    }

    public void stopCountDownTimer(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
