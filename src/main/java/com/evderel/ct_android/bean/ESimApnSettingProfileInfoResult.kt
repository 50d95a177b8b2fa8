/*
 * Holds one eSIM profile's name, dial number, type and APN credentials, all as strings.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingProfileInfoResult(
    val profile_name: String,
    val dial_num: String,
    val apn_name: String,
    val apn_user: String,
    val apn_password: String,
    val apn_auth_method: String,
    val type: String
)
