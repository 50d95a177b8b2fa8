package com.evderel.ct_android.bean

/**
 * login holds the AuthID on success and the error text on failure.
 */
data class LoginResult(
    val login: String
)
