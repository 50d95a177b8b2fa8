/*
 * Bundles one profile result with module command and status text.
 */
package com.evderel.ct_android.bean

data class ESimProfileItem (
    val ModuleCommand:String,
    val Result:ESimProfileResult,
    val Status:String
)
