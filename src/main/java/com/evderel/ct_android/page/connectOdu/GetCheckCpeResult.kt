/*
 * Gson model for a reply whose "Status" string and "Result" array of objects holding "Check" map
 * onto these fields.
 */
package com.evderel.ct_android.page.connectOdu

import com.google.gson.annotations.SerializedName

class GetCheckCpeResult(@SerializedName("Status") var status: String,
                        @SerializedName("Result") var result: List<Result>) {

    class Result(@SerializedName("Check") var check: String)
}
