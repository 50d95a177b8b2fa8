/*
 * Holds apps and modem version strings; as a data class it gets generated equals and copy.
 */
package com.evderel.ct_android.page.dashboard.bean

data class GetFwVersionResult (
        var apps: String,
        var modem: String
)
