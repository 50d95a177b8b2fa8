/*
 * Declares the callback a device list uses to report which BLE device was tapped.
 */
package com.evderel.ct_android.page.qrcode

import com.clj.fastble.data.BleDevice

interface NearByBlueAdapterInterface {
    fun onClick(bleDevice: BleDevice)
}
