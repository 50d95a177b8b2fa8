/*
 * Holds the pin and puk values as strings in a data class with generated equals.
 */
package com.evderel.ct_android.page.dashboard.bean

data class GetPinCodeTimesResult (
        var pin: String,
        var puk: String
)
