/*
 * Holds three plain Strings, ModuleCommand, Result and Status, with no other logic.
 */
package com.evderel.ct_android.bean

data class UnlockPinItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String
)
