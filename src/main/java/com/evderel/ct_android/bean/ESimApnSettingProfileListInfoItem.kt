/*
 * Wraps an APN profile list result with command and status strings.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingProfileListInfoItem (
    val ModuleCommand:String,
    val Result:ESimApnSettingProfileListInfoResult,
    val Status:String
)
