/*
 * Wraps a profile index result with its module command and status.
 */
package com.evderel.ct_android.bean

data class ESimProfileIndexInfo(val ModuleCommand: String,val Result: ESimProfileIndexInfoResult,val Status: String)
