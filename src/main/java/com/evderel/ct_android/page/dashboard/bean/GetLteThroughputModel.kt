/*
 * Gson maps the JSON keys Status and Result onto lowercase status and result; result carries down
 * and up.
 */
package com.evderel.ct_android.page.dashboard.bean

import com.google.gson.annotations.SerializedName

data class GetLteThroughputModel(
        @SerializedName("Status")
        var status: String,
        @SerializedName("Result")
        var result: GetLteThroughputResult
)
