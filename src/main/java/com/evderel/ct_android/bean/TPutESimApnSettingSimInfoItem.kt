/*
 * Extends BaseModel with a Result that is just a plain String.
 */
package com.evderel.ct_android.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class TPutESimApnSettingSimInfoItem(val Result: String): BaseModel()
