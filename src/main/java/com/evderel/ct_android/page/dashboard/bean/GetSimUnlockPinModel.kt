/*
 * Has the same shape as the lock model: a Status string and a plain String Result.
 */
package com.evderel.ct_android.page.dashboard.bean

class GetSimUnlockPinModel(
        var Status: String,
        var Result: String
)
