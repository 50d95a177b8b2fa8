/*
 * Builds an anonymous DialogImpl whose negative and positive button callbacks do nothing, then
 * discards it without showing it.
 */
package com.evderel.ct_android;

import android.content.DialogInterface;

import com.evderel.ct_android.widget.DialogImpl;

public class Test {


    public void test() {
        new DialogImpl() {
            @Override
            public void negativeButton(DialogInterface dialog, int i) {

            }

            @Override
            public void positiveButton(DialogInterface dialog, int i) {

            }
        };
    }
}
