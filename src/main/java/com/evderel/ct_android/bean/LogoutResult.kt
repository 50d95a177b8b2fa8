/*
 * Holds the logout field of a logout reply as text.
 */
package com.evderel.ct_android.bean

data class LogoutResult(
    val logout: String
)
