/*
 * Response wrapper pairing module command and status with an ApnSettingsResult.
 */
package com.evderel.ct_android.bean

data class ApnSettingsItem(
    val ModuleCommand: String,
    val Result: ApnSettingsResult,
    val Status: String
)
