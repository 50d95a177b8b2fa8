/*
 * Holds a failed internet-info reply, with command, result and status all kept as plain strings.
 */
package com.evderel.ct_android.bean

data class InternetInfoFailItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String
)
