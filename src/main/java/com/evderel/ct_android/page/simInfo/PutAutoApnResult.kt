/*
 * Holds a Status and Result reply as two strings whose property names match the keys directly.
 */
package com.evderel.ct_android.page.simInfo

class PutAutoApnResult(
    var Status: String,
    var Result: String
)
