/*
 * Wraps a reply whose data field lists ESimApnSettingProfileListInfoData entries.
 */
package com.evderel.ct_android.bean

data class ESimApnSettingProfileListInfoResult (
    val data:List<ESimApnSettingProfileListInfoData>
)
