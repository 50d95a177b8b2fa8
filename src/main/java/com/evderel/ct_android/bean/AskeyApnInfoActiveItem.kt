/*
 * Same response wrapper shape, with Result carried as a string.
 */
package com.evderel.ct_android.bean

data class AskeyApnInfoActiveItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String
)
