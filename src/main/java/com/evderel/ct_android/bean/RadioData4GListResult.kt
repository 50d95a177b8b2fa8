/*
 * The Result of RadioData4GListItem, whose data list holds the same entry type that
 * RadioData4GItem carries alone.
 */
package com.evderel.ct_android.bean

data class RadioData4GListResult(
    val data: List<RadioData4GResult>
)
