package com.evderel.ct_android.bean

/**
 * Single-cell reply of CELLULAR_INFO_EX.
 */
data class RadioData4GItem(
    val ModuleCommand: String,
    val Result: RadioData4GResult,
    val Status: String
)
