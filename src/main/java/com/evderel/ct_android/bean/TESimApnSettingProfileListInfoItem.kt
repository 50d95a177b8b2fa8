/*
 * Wraps the APN profile list result in a type that extends BaseModel.
 */
package com.evderel.ct_android.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class TESimApnSettingProfileListInfoItem(
    val Result: TESimApnSettingProfileListInfoResult,
): BaseModel()
