/*
 * Callbacks the presenter uses to report connection state and to post work onto the main thread.
 */
package com.evderel.ct_android.page.connectOdu

interface IConnectOduView {
    fun runOnMainThread(task: Runnable)

    fun updateConnectBtn(isConnected: Boolean)

    fun showDialog(title: String, msg: String)

    fun isConnected(isConnect : Boolean)
}
