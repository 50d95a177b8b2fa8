/*
 * Holds an IPv4 reply whose result is a structured Ipv4Result object rather than a string.
 */
package com.evderel.ct_android.bean

data class Ipv4Item(
        val ModuleCommand: String,
        val Result: Ipv4Result,
        val Status: String
)
