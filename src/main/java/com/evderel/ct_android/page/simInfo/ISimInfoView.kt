/*
 * Screen contract covering progress, dialogs, posting work to the main thread, and updates that
 * mirror the model's PDN, APN and SIM callbacks.
 */
package com.evderel.ct_android.page.simInfo

interface ISimInfoView {
    fun showProgress()
    fun hideProgress()
    fun showDialog(title:String,msg:String)
    fun runOnMainThread(task:Runnable)
    fun updatePdnType(type:String)
    fun updateSwitchApn(on:String?)
    fun updateSimStatus(status:Boolean)
}
