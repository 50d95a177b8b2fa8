/*
 * Wraps a DeviceInfoResult together with its module command and status.
 */
package com.evderel.ct_android.bean

data class DeviceInfoItem(
    val ModuleCommand: String,
    val Result: DeviceInfoResult,
    val Status: String
)
