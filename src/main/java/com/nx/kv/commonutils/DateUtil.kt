/*
 * Formats and parses timestamps and durations for display. Date strings always use a fixed GMT+8
 * zone, and durations use Chinese or short English unit labels. Timestamps are passed around as
 * strings of milliseconds: currentDate feeds the current time into timeStampToDate, and
 * dateToTimeStamp converts the other way. The duration formatters round to the nearest minute
 * before building their text.
 */
package com.nx.kv.commonutils

import com.nx.kv.baselibrary.log.L

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DateUtil {

    /**
     * Gives month-day hour:minute in GMT+8, whatever the device time zone is.
     */
    val currentDate: String
        get() = timeStampToDate(System.currentTimeMillis().toString(), "MM-dd HH:mm")

    /**
     * The value is read as milliseconds since the epoch, because Date(Long) takes milliseconds. A
     * blank or "null" input returns "", and a non-numeric input throws NumberFormatException.
     */
    fun timeStampToDate(seconds: String?, format: String?): String {
        var format = format
        if (seconds == null || seconds.isEmpty() || seconds == "null") {
            return ""
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss"
        }
        val formatter = SimpleDateFormat(format)
        formatter.timeZone = TimeZone.getTimeZone("GMT+8")
        val date = Date(java.lang.Long.valueOf(seconds))
        return formatter.format(date)
    }

    fun dateToTimeStamp(date_str: String, format: String): String {
        try {
            val simpleDateFormat = SimpleDateFormat(format)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+8")
            // Returns milliseconds, the unit that timeStampToDate expects; any parse failure is
            // printed and returns "".
            return simpleDateFormat.parse(date_str).time.toString() + ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Time (milliseconds) convert to an integer hour
     *
     * @param time
     * @return
     */
    fun getHours(time: String?): Int {
        // toInt limits input to the Int range, and null counts as 0. For example, "3723000" gives
        // 1 here, 2 from getMinutes and 3 from getSeconds.
        return (time?.toInt() ?: 0) / 1000 / 60 / 60
    }

    /**
     * Time (milliseconds) convert to the number of minutes
     *
     * @param time
     * @return
     */
    fun getMinutes(time: String?): Int {
        return (time?.toInt() ?: 0) / 1000 / 60 % 60
    }

    /**
     * Time (milliseconds) to seconds
     *
     * @param time
     * @return
     */
    fun getSeconds(time: String?): Int {
        return (time?.toInt() ?: 0) / 1000 % 60
    }


    fun getTime(date: String): String {
        // date counts minutes: under an hour they are shown as they are, then hours, then days.
        val time = Integer.parseInt(date)
        if (time < 60) {
            return time.toString() + " 分钟"
        } else {
            // For example, 90 gives minutes = 1, hours = 1 and minute = 90 - 60 = 30, so the
            // result is "1 小时30 分钟". 1500 gives 25 hours and one day, so the result is "1 天1 小时"
            // with no minute part.
            val minutes = time / 60
            val days: Long = Math.round((minutes / 24).toDouble())
            val hours: Long = Math.round(minutes.toDouble())
            val minute = Math.round((time - 60 * hours).toDouble())
            return if (hours < 24) {
                hours.toString() + " 小时" + if (minute > 0) {
                    minute.toString() + " 分钟"
                } else {
                    ""
                }
            } else {
                days.toString() + " 天" + hours % 24 + " 小时" + if (minute > 0) {
                    minute.toString() + " 分钟"
                } else {
                    ""
                }
            }

        }

    }

    /**
     * Time into the specific time
     *
     * @param mss
     * @return
     */
    fun formatDuring(mss: Long): String {

        // Each unit comes from the remainder below the next larger unit. The Int divisors fit,
        // since a day is 86,400,000 ms.
        var days = mss / (1000 * 60 * 60 * 24)
        var hours = mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
        var minutes = mss % (1000 * 60 * 60) / (1000 * 60)
        val seconds = mss % (1000 * 60) / 1000
        val sb = StringBuffer()

        //超过半分钟加一分钟
        if (seconds >= 30) {
            // Seconds of 30 or more round up and carry into hours and days. For example, 3599500
            // ms is 59 min 59 s, which becomes "1 小时 ".
            minutes++
            if (minutes >= 60) {
                hours++
                minutes = 0
                if (hours >= 24) {
                    days++
                    hours = 0

                }
            }
        }

        // Units that are zero are dropped, and each kept part ends with a space. Only a total of
        // zero after rounding falls back to "0 分钟".
        if (days > 0) {
            sb.append(days.toString() + " 天 ")
        } else {
            sb.append("")
        }
        if (hours > 0) {
            sb.append(hours.toString() + " 小时 ")
        } else {
            sb.append("")
        }
        if (minutes > 0) {
            sb.append(minutes.toString() + " 分钟 ")
        } else {
            sb.append("")
        }
        if (sb.toString().equals("")) {
            sb.append("0 分钟")
        }
        return sb.toString()
    }

    /**
     * Time into the specific time
     *
     * @param mss
     * @return
     */
    fun formatBDuring(mss: Long): String {
        // There is no day unit here: days holds the total whole hours. For example, 5430000 ms
        // gives 1 h, 30 min and 30 s, which rounds to "1 h 31 min ".
        var days = mss / (1000 * 60 * 60)
        var minutes = mss % (1000 * 60 * 60) / (1000 * 60)
        val seconds = mss % (1000 * 60) / 1000
        L.i(days.toString())
        L.i(minutes.toString())
        L.i(seconds.toString())
        val sb = StringBuffer()

        //超过半分钟加一分钟
        if (seconds >= 30) {
            minutes++
            if (minutes >= 60) {
                days++
                minutes = 0
            }
        }

        if (days > 0) {
            sb.append(days.toString() + " h ")
        } else {
            sb.append("")
        }
        if (minutes > 0) {
            sb.append(minutes.toString() + " min ")
        } else {
            sb.append("")
        }
        if (sb.toString().equals("")) {
            sb.append("0 min")
        }
        return sb.toString()
    }
}
