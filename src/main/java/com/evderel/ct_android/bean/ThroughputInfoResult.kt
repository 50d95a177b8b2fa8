package com.evderel.ct_android.bean

/**
 * down and up are bytes per second as numeric text.
 */
data class ThroughputInfoResult(
    val down: String,
    val up: String
)
