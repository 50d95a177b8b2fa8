/*
 * Wraps a profile list result with its module command and status.
 */
package com.evderel.ct_android.bean

data class ESimProfileListItem (
    val ModuleCommand:String,
    val Result:ESimProfileListResult,
    val Status:String
)
