package com.evderel.ct_android.bean

/**
 * connectivity_type is an index into internetInfoV6Describe.CONNECTIVITY_TYPE.
 */
data class Ipv6Result(
        val connectivity_type: Int,
        val ip: String,
        val plen: String,
        val pd_addr: String,
        val pd_len: String,
        val gateway: String,
        val primary_dns: String,
        val secondary_dns: String
)
