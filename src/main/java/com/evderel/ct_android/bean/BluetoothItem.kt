package com.evderel.ct_android.bean

/**
 * Posted on EventBus by BluetoothMonitorReceiver when the adapter turns on (true) or off (false).
 */
data class BluetoothItem(
    val isOpen: Boolean?
)
