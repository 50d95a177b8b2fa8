package com.evderel.ct_android.helper

/**
 * What the presenters call on their view.
 */
interface IBasicView {
    fun runOnMainThread(task: Runnable)

    fun goToActivity(cls: Class<*>, finishCurrent: Boolean, clearTask: Boolean)
}
