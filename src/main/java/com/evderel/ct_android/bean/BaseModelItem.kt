package com.evderel.ct_android.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * A reply of which only the BaseModel fields are read.
 */
class BaseModelItem : BaseModel()
