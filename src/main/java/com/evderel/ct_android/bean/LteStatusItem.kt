/*
 * Holds an LTE status reply whose Result field uses the type named Result, with string command and
 * status.
 */
package com.evderel.ct_android.bean

data class LteStatusItem(
    val ModuleCommand: String,
    val Result: Result,
    val Status: String
)
