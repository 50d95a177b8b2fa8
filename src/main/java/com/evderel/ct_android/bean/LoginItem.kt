/*
 * Holds a login reply as a list of LoginResult entries plus a status, with no command field.
 */
package com.evderel.ct_android.bean

data class LoginItem(
    val Result: List<LoginResult>,
    val Status: String
)
