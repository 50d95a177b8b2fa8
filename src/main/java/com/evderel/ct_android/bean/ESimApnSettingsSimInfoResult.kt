/*
 * Holds a reply's auto and type fields, both kept as text.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingsSimInfoResult (
    val auto:String,
    val type:String
)
