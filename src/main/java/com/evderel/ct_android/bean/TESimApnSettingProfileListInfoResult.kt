/*
 * Carries the list of APN profile entries that the list item holds as its Result.
 */
package com.evderel.ct_android.bean

data class TESimApnSettingProfileListInfoResult(
    val data: List<TESimApnSettingProfileListInfoData>,
)
