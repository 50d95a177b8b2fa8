/*
 * Holds one APN profile: name, user, password, auth method, dial number, use flag and type, all as
 * Strings, and is Serializable.
 */
package com.evderel.ct_android.bean

import java.io.Serializable

data class TLteProfileResult(
    val apn_auth_method: String,
    val apn_name: String,
    val apn_password: String,
    val apn_user: String,
    val dial_num: String,
    val is_used: String,
    val profile_name: String,
    val type: String
): Serializable
