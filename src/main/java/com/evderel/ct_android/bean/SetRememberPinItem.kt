/*
 * Bundles command, result and status strings, with data-class equality and copy.
 */
package com.evderel.ct_android.bean

data class SetRememberPinItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String
)
