package com.evderel.ct_android.page.mount_odu

import org.jetbrains.anko.startActivity

/**
 * The find-a-place guide of the models other than NUQ2002, NUQ3002M2 and NUQ3003M2: the same
 * pages, leading to the signal test without saved results.
 */
class FindPlaceActivity : MFindPlaceActivity() {
    override fun goSignalTest() {
        startActivity<SignalStrengthActivity>()
    }
}
