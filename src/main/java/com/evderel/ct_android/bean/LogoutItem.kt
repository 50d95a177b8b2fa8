/*
 * Mirrors the login holder for logout, with a list of LogoutResult entries and a status string.
 */
package com.evderel.ct_android.bean

data class LogoutItem(
    val Result: List<LogoutResult>,
    val Status: String
)
