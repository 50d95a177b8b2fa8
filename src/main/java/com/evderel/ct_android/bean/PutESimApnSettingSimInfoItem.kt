/*
 * Holds the PutESimApnSettingSimInfo reply, with command, result and status all kept as strings.
 */
package com.evderel.ct_android.bean

data class PutESimApnSettingSimInfoItem(
        val ModuleCommand: String,
        val Result: String,
        val Status: String
)
