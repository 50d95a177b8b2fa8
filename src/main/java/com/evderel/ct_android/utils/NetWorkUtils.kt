package com.evderel.ct_android.utils

import android.os.Handler
import android.os.Looper
import java.net.InetAddress

object NetWorkUtils {

    /**
     * Looks the host up by DNS on a worker thread and reports on the main thread through
     * callback.compareTo(true) when it resolves, compareTo(false) when it does not.
     */
    fun isNetWorkAvailableOfDNS(host: String, callback: Comparable<Boolean>) {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val available = try {
                InetAddress.getByName(host) != null
            } catch (e: Exception) {
                false
            }
            handler.post { callback.compareTo(available) }
        }.start()
    }
}
