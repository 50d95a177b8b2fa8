/*
 * Logs messages under one tag and shows short toasts through the context BaseApplication stores.
 */
package com.nx.kv.baselibrary.log

import android.util.Log
import android.widget.Toast

import com.nx.kv.baselibrary.BaseApplication

object L {
    private const val TAG = "L"

    fun i(msg: String?) {
        // toString turns a null message into the text "null".
        Log.i(TAG, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    /**
     * A short toast; call it on the main thread.
     */
    fun showShort(msg: String?) {
        Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show()
    }
}
