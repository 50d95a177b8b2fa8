/*
 * Has the same three fields as the IPv4 holder, but its result is an Ipv6Result.
 */
package com.evderel.ct_android.bean

data class Ipv6Item(
        val ModuleCommand: String,
        val Result: Ipv6Result,
        val Status: String
)
