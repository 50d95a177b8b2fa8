package com.evderel.ct_android.bean

/**
 * pwd is the TDES-encrypted password as hex text; auth may be a name or its numeric code.
 */
data class ApnSettingsResult(
    val name: String,
    val user: String,
    val pwd: String,
    val auth: String,
    val pdn: String,
    val auto: String
)
