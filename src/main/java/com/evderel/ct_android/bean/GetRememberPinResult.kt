package com.evderel.ct_android.bean

/**
 * enable is "1" when the ODU remembers the SIM PIN.
 */
data class GetRememberPinResult(
    val enable: String
)
