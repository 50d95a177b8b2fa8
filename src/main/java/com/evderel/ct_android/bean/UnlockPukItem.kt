/*
 * Has the same three String fields as UnlockPinItem, and no logic.
 */
package com.evderel.ct_android.bean

data class UnlockPukItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String
)
