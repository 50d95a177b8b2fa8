package com.evderel.ct_android.bean

/**
 * connectivity_type is an index into internetInfoV4Describe.CONNECTIVITY_TYPE.
 */
data class Ipv4Result(
        val connectivity_type: Int,
        val ip: String,
        val netmask: String,
        val gateway: String,
        val primary_dns: String,
        val secondary_dns: String
)
