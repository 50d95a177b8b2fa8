/*
 * Wraps a single APN profile result in a type that extends BaseModel.
 */
package com.evderel.ct_android.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class TESimApnSettingProfileInfoItem(
    val Result: TESimApnSettingProfileInfoResult,
): BaseModel()
