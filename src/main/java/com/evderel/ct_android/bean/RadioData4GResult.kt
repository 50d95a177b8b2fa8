/*
 * Holds rsrp and pci as text, and serves both the single and the list replies of CELLULAR_INFO_EX.
 */
package com.evderel.ct_android.bean

data class RadioData4GResult(
    val rsrp: String,
    val pci: String
)
