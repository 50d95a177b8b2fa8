package com.evderel.ct_android.bean

/**
 * List reply of CELLULAR_INFO_EX ("Result":{"data":[...]}).
 */
data class RadioData4GListItem(
    val ModuleCommand: String,
    val Result: RadioData4GListResult,
    val Status: String
)
