/*
 * Wraps a TLteProfileResult in a BaseModel subtype that also declares Serializable.
 */
package com.evderel.ct_android.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

import java.io.Serializable

data class TLteProfileItem(
    val Result: TLteProfileResult,
): BaseModel(), Serializable
