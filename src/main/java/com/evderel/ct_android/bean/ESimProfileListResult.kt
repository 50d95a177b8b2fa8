/*
 * Wraps a reply whose data field lists ESimProfileListData entries.
 */
package com.evderel.ct_android.bean

data class ESimProfileListResult (
    val data:List<ESimProfileListData>
)
