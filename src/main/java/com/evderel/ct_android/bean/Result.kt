package com.evderel.ct_android.bean

/**
 * Result of LteStatusItem (GET /restful/lte/status_info_ex). pin and puk are the tries left.
 */
data class Result(
    val sim_status: String,
    val signal_level: String,
    val tech_status: String,
    val plmn_name: String,
    val pin: String,
    val puk: String
)
