/*
 * Checks DateUtil.timeStampToDate: a millisecond string formats in GMT+8 (5000 gives 08:00:05), a
 * null pattern gives yyyy-MM-dd HH:mm:ss, and null or "null" gives empty text.
 */
package com.nx.kv.commonutils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateUtilTest {

    @Test
    fun savedResultTimesShowInGmtPlus8AndEmptyValuesShowNothing() {
        assertEquals("08:00:05", DateUtil.timeStampToDate("5000", "HH:mm:ss"))
        assertEquals("1970-01-01 08:00:00", DateUtil.timeStampToDate("0", null))
        assertEquals("", DateUtil.timeStampToDate("null", "HH:mm:ss"))
        assertEquals("", DateUtil.timeStampToDate(null, "HH:mm:ss"))
    }
}
