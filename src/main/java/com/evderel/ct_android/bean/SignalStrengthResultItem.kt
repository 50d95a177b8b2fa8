/*
 * Serializable wrapper that carries a list of signal-strength readings as one value.
 */
package com.evderel.ct_android.bean

import java.io.Serializable

data class SignalStrengthResultItem(
    val data: List<SignalStrengthBean>,
): Serializable
