package com.evderel.ct_android.page.dashboard.bean

// These beans keep the reply's JSON key spelling (Result) for Gson; DashboardModel reads it as result.

val GetPinCodeTimesModel.result get() = Result
val GetSimPinLockModel.result get() = Result
val GetSimUnlockPinModel.result get() = Result
