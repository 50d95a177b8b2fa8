/*
 * Pairs command and status strings with a nested SignalInfoResult instead of result text.
 */
package com.evderel.ct_android.bean

data class SignalInfoItem(
	val ModuleCommand: String,
	val Result: SignalInfoResult,
	val Status: String
)
