/*
 * Wraps a single TProfileIndexResult under Result and extends BaseModel.
 */
package com.evderel.ct_android.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class TProfileIndexItem(val Result: TProfileIndexResult): BaseModel()
