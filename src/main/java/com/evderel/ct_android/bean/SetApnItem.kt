/*
 * Carries a command name, result and status as three immutable strings.
 */
package com.evderel.ct_android.bean

data class SetApnItem(
	val ModuleCommand: String,
	val Result: String,
	val Status: String
)
