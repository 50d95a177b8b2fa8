/*
 * Immutable serializable record of a signal level, RSRP value and Long timestamp.
 */
package com.evderel.ct_android.bean

import java.io.Serializable

data class SignalStrengthBean(
    val Level: Int,
    val Time: Long,
    val Rsrp: Int,
): Serializable
