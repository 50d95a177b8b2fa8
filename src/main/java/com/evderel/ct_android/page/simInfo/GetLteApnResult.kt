/*
 * Nested in GetLteApnModel, so Gson fills each field from the JSON key with the same name.
 */
package com.evderel.ct_android.page.simInfo

data class GetLteApnResult(
    var auto: String,
    var name: String,
    var user: String,
    var pwd: String,
    var auth: String,
    var pdn: String
)
