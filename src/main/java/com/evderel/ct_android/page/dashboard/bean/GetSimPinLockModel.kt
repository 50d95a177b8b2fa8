/*
 * Unlike the nested models, Result here is a bare String rather than an object.
 */
package com.evderel.ct_android.page.dashboard.bean

class GetSimPinLockModel(
        var Status: String,
        var Result: String
)
