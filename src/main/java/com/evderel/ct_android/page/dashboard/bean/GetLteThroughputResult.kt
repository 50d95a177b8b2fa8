/*
 * Holds the down and up throughput values as raw strings rather than numbers.
 */
package com.evderel.ct_android.page.dashboard.bean

data class GetLteThroughputResult(
    var down: String,
    var up: String
)
