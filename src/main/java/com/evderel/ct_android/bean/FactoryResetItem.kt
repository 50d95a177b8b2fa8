/*
 * Holds a factory-reset reply as three strings: command, result and status; as a data class, two
 * replies are equal when all three match.
 */
package com.evderel.ct_android.bean

data class FactoryResetItem(
    val ModuleCommand: String,
    val Result: String,
    val Status: String
)
