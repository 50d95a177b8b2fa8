package com.evderel.ct_android.page.simInfo

// PutAutoApnResult keeps the reply's JSON key spelling (Result) for Gson; ApnSettingModel reads it as result.

val PutAutoApnResult.result get() = Result
