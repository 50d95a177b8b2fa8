/*
 * Holds a module command together with its result and status, each as a string.
 */
package com.evderel.ct_android.bean

data class SimPinLockItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String,
)
