/*
 * Has the same string fields as the single-profile result and serves as one entry of a profile
 * list.
 */
package com.evderel.ct_android.bean

data class TESimApnSettingProfileListInfoData(
    val apn_auth_method: String,
    val apn_name: String,
    val apn_password: String,
    val apn_user: String,
    val dial_num: String,
    val is_used: String,
    val profile_name: String,
    val type: String
)
