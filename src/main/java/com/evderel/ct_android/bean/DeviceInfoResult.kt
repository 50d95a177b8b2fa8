/*
 * Holds a reply's imei, iccid, imsi and msisdn fields, each kept as text.
 */
package com.evderel.ct_android.bean

data class DeviceInfoResult(
    val imei: String,
    val iccid: String,
    val imsi: String,
    val msisdn: String
)
