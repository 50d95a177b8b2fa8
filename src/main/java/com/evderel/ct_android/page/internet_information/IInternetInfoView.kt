/*
 * Contract for the internet-info screen: it receives parsed IPv6 and IPv4 items and shows titled
 * dialogs, one general and one for disconnection.
 */
package com.evderel.ct_android.page.internet_information

import com.evderel.ct_android.bean.Ipv4Item
import com.evderel.ct_android.bean.Ipv6Item
import com.evderel.ct_android.helper.IBasicView

interface IInternetInfoView : IBasicView {
    fun updateinfo_v6(infoBean_v6: Ipv6Item)
    fun updateinfo_v4(infoBean_v4: Ipv4Item)
    fun showDialog(title: String, message: String)
    fun showDisconnectDialog(title: String, message: String)
}
