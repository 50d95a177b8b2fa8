/*
 * Pairs an APN settings SIM info result with command and status strings.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingsSimInfoItem (
    val ModuleCommand:String,
    val Result:ESimApnSettingsSimInfoResult,
    val Status:String
)
