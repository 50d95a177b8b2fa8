/*
 * Holds one APN profile's settings as immutable, non-nullable strings with value equality.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingProfileListInfoData (
    val apn_auth_method:String,
    val apn_name:String,
    val apn_password:String,
    val apn_user:String,
    val dial_num:String,
    val profile_name:String,
    val type:String
)
