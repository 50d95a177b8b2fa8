/*
 * One entry of ESimProfileListResult.data, holding a profile's ICCID and state as text.
 */
package com.evderel.ct_android.bean

data class ESimProfileListData (
    val ICCID:String,
    val state:String
)
