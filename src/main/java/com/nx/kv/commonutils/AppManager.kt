package com.nx.kv.commonutils

import android.app.Activity

import java.util.Stack

/**
 * The stack of open activities, kept by BaseActivity (added in onCreate, removed in onDestroy).
 */
class AppManager private constructor() {

    companion object {
        private val activityStack = Stack<Activity>()
        private val instance = AppManager()

        fun getAppManager(): AppManager {
            return instance
        }
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing.
     */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * Finishes every tracked activity of the given class.
     */
    fun finishActivity(cls: Class<*>) {
        for (activity in activityStack.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    fun finishAllActivity() {
        for (activity in activityStack.toList()) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()
    }
}
