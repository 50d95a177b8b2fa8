/*
 * Wraps an ESimApnSettingProfileInfoResult with its module command and status.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingProfileInfoItem(
    val ModuleCommand: String,
    val Result: ESimApnSettingProfileInfoResult,
    val Status: String
)
