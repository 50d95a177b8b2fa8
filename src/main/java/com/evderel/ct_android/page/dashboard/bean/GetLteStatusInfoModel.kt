/*
 * Gson maps the JSON keys Status and Result onto the lowercase status and result properties; the
 * nested result holds five LTE status strings.
 */
package com.evderel.ct_android.page.dashboard.bean

import com.google.gson.annotations.SerializedName

class GetLteStatusInfoModel(
        @SerializedName("Status")
        var status: String,
        @SerializedName("Result")
        var result: GetLteStatusInfoResult
) {
    /**
     * This is a plain class, not a data class, so instances compare by identity.
     */
    class GetLteStatusInfoResult(
        var sim_status: String,
            var signal_level: String,
            var tech_status: String,
            var plmn_name: String,
            var roam_status: String

    )
}
