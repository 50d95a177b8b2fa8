/*
 * Holds a GetRememberPin reply whose result is a nested GetRememberPinResult object rather than
 * plain text.
 */
package com.evderel.ct_android.bean

data class GetRememberPinItem(
    val ModuleCommand: String,
    val Result: GetRememberPinResult,
    val Status: String
)
