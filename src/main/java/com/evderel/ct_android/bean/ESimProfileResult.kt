package com.evderel.ct_android.bean

import com.google.gson.annotations.SerializedName

/**
 * The reply's key "class" is a Kotlin keyword, hence class_2.
 */
data class ESimProfileResult (
    val ICCID:String,
    val state:String,
    @SerializedName("class")
    val class_2:String
)
