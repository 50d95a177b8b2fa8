/*
 * View type for the device-info presenter, adding nothing to IBasicView.
 */
package com.evderel.ct_android.page.device_information

import com.evderel.ct_android.helper.IBasicView

interface IDeviceInfoView : IBasicView {

}
