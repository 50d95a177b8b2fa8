package com.evderel.ct_android.eSim

// DownloadingActivity names its callbacks by what they do; the classes carry the names of the
// observers they came from.
typealias DnsCheckCallback = NetworkAvailabilityComparable
typealias ProxyCmdPostCallback = DownloadingDataObserver1Callback
typealias InitAuthPostCallback = DownloadingDataObserver2Callback
typealias AuthClientPostCallback = DownloadingDataObserver3Callback
typealias BoundPackageInitCallback = DataObserver5Callback6
typealias EnableAuthPostCallback = DataObserver5Callback9
typealias EnableDonePostCallback = DataObserver5Callback11
