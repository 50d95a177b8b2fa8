/*
 * Holds a profile-info error reply, keeping the result as a plain string alongside command and
 * status.
 */
package com.evderel.ct_android.bean

data class ProfileInfoErrorItem(
        val ModuleCommand: String,
        val Result: String,
        val Status: String
)
