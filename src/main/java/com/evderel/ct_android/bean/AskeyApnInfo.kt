/*
 * Same response wrapper shape, but Result here is a boolean.
 */
package com.evderel.ct_android.bean

data class AskeyApnInfo(
    val ModuleCommand: String,
    val Result: Boolean,
    val Status: String
)
