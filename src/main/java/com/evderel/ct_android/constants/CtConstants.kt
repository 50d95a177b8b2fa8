/*
 * Shared compile-time constants: two request-count limits, four distinct page numbers from 0 to 3,
 * and five user-facing label strings.
 */
package com.evderel.ct_android.constants

object CtConstants {
    /**
     * The default count of 3 stays below the maximum of 20.
     */
    const val REQUEST_LTE_STATUS_COUNT_NUM: Int = 3
    const val MAX_REQUEST_LTE_STATUS_COUNT_NUM: Int = 20

    const val PIN_PAGE: Int = 0
    const val PUK_PAGE: Int = 1
    const val CREATE_PIN_PAGE: Int = 2
    const val CONFIRM_PIN_PAGE: Int = 3

    const val MTO: String = "Mount the ODU"
    const val TEST_AGAIN: String = "Test again"
    const val TEST_SIGNAL: String = "Test signal"
    const val NEXT: String = "Next"
    const val FINISH: String = "Finish"
}
