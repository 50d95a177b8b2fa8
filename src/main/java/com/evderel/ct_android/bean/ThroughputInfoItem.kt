/*
 * Pairs ModuleCommand and Status strings with a nested ThroughputInfoResult as Result.
 */
package com.evderel.ct_android.bean

data class ThroughputInfoItem(
    val ModuleCommand: String,
    val Result: ThroughputInfoResult,
    val Status: String
)
