/*
 * Computes two fixed polynomial-plus-sine expressions of a coordinate pair and returns each result
 * as a string, or null when either input is null. transformLat logs each partial sum as it builds
 * its result, while transformLon computes its result in one expression.
 */
package com.nx.kv.commonutils

import com.nx.kv.baselibrary.log.L

object PositionUtils {

    /**
     * This value is public and mutable, so changing it alters every later result of both
     * functions.
     */
    var pi = 3.14159265358979324
    fun transformLat(x: Double?, y: Double?): String? {
        L.i("x" + x)
        L.i("y" + y)
        var ret: Double? = null
        ret = if (x != null && y != null) {
            L.i("BB")
            var ret1 = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
            L.i("ret1" + ret1)
            var ret2 = ret1 + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
            L.i("ret2" + ret2)
            var ret3 = ret2 + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
            L.i("ret3" + ret3)
            var ret4 = ret3 + (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0
            L.i("ret4" + ret4)
            ret4
        } else {
            L.i("AA")
            null
        }
        L.i("ret" + ret?.toString())
        return if (ret != null) ret.toString() else null
    }

    fun transformLon(x: Double?, y: Double?): String? {
        var ret: Double? = if (x != null && y != null) {
            // The last three sine groups use x where transformLat uses y, and the outer weights
            // are 150 and 300 instead of 160 and 320.
            300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0 + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0 + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0
        } else {
            null
        }
        return if (ret != null) ret.toString() else null
    }


}
