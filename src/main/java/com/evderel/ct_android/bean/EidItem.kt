/*
 * Carries an EID result with module command and status strings.
 */
package com.evderel.ct_android.bean

data class EidItem (
    val ModuleCommand:String,
    val Result:EidResult,
    val Status:String
)
