/*
 * Holds a module command with its result and status, all as plain strings.
 */
package com.evderel.ct_android.bean

data class RemoveProfileItem(
	val ModuleCommand: String,
	val Result: String,
	val Status: String
)
