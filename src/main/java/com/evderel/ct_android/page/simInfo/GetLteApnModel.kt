/*
 * Gson fills both fields from the reply's Status and Result keys; Result may be null.
 */
package com.evderel.ct_android.page.simInfo

import com.google.gson.annotations.SerializedName

data class GetLteApnModel(
    @SerializedName("Status") var status: String,
    @SerializedName("Result") var result: GetLteApnResult?
)
