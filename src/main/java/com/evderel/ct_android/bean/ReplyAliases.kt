package com.evderel.ct_android.bean

// The beans keep the reply's JSON key spelling (Status, Result) for Gson; the screens read them as
// status and result. These aliases join the two spellings.

val ApnSettingsItem.status get() = Status
val ApnSettingsItem.result get() = Result
val AskeyApnInfo.status get() = Status
val AskeyApnInfo.result get() = Result
val AskeyApnInfoActiveItem.status get() = Status
val DeviceInfoItem.status get() = Status
val DeviceInfoItem.result get() = Result
val ESimApnSettingProfileInfoItem.status get() = Status
val ESimApnSettingProfileInfoItem.result get() = Result
val ESimApnSettingProfileListInfoItem.status get() = Status
val ESimApnSettingProfileListInfoItem.result get() = Result
val ESimApnSettingsSimInfoItem.status get() = Status
val ESimApnSettingsSimInfoItem.result get() = Result
val ESimProfileIndexInfo.status get() = Status
val ESimProfileIndexInfo.result get() = Result
val ESimProfileItem.result get() = Result
val ESimProfileListItem.result get() = Result
val ESimProfileSetIndex.status get() = Status
val FactoryResetItem.status get() = Status
val GetRememberPinItem.status get() = Status
val GetRememberPinItem.result get() = Result
val Ipv4Item.status get() = Status
val Ipv4Item.result get() = Result
val Ipv6Item.status get() = Status
val Ipv6Item.result get() = Result
val LoginItem.status get() = Status
val LoginItem.result get() = Result
val LogoutItem.status get() = Status
val LogoutItem.result get() = Result
val LteStatusItem.status get() = Status
val LteStatusItem.result get() = Result
val ProfileInfoErrorItem.result get() = Result
val PutESimApnSettingSimInfoItem.status get() = Status
val RadioData4GItem.status get() = Status
val RadioData4GItem.result get() = Result
val SetApnItem.status get() = Status
val SetRememberPinItem.status get() = Status
val SimPinLockItem.status get() = Status
val TESimApnSettingProfileInfoItem.result get() = Result
val TESimApnSettingProfileListInfoItem.result get() = Result
val ThroughputInfoItem.status get() = Status
val ThroughputInfoItem.result get() = Result
val TLteProfileItem.result get() = Result
val TProfileIndexItem.result get() = Result
val UnlockPinItem.status get() = Status
val UnlockPukItem.status get() = Status
