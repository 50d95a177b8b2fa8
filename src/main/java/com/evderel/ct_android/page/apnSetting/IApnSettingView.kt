/*
 * Actions the APN presenter asks of its screen: dialogs and reverting the switch.
 */
package com.evderel.ct_android.page.apnSetting

interface IApnSettingView {

    fun showDialog(title: String, msg: String)
    fun showDialog(msg: String)

    fun cancelApnSwitchChange()
}
