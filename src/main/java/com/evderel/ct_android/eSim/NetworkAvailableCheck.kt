/*
 * Acts as the callback for the DNS reachability check: compareTo receives the Boolean result and
 * updates the network_available button of the activity.
 */
package com.evderel.ct_android.eSim

import android.widget.Button
import com.evderel.ct_android.R
import com.blankj.utilcode.util.LogUtils

class NetworkAvailableCheck(private val activity: NetworkAvailableActivity) : Comparable<Boolean> {

    override fun compareTo(other: Boolean): Int {

        // true shows the connected text and enables the button; false shows the not-connected text
        // and disables it, so the user cannot go on.
        if (other) {
            LogUtils.i("设备访问Internet正常")
            activity.findViewById<Button>(R.id.network_available).text = activity.getString(R.string.connected_to_a_network)
            activity.findViewById<Button>(R.id.network_available).isEnabled = true
        } else {
            LogUtils.i("设备无法访问Internet")
            activity.findViewById<Button>(R.id.network_available).text = activity.getString(R.string.not_connected)
            activity.findViewById<Button>(R.id.network_available).isEnabled = false

        }
        // The return value carries no comparison meaning; it is always 0.
        return 0
    }
}
