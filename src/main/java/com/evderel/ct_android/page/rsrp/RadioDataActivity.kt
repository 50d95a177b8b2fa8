package com.evderel.ct_android.page.rsrp

// DashboardActivity opens the radio data screen by this name.
typealias RadioDataActivity = RadioDataTActivity
