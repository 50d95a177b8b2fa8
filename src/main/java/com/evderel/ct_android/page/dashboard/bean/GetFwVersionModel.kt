/*
 * Pairs a Status string with a Result object holding apps and modem strings.
 */
package com.evderel.ct_android.page.dashboard.bean

data class GetFwVersionModel (
        var Status: String,
        var Result: GetFwVersionResult
)
