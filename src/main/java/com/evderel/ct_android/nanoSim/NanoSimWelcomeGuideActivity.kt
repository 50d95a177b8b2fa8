package com.evderel.ct_android.nanoSim

import com.evderel.ct_android.R
import com.evderel.ct_android.launcher.WelcomeGuideActivity

/**
 * The welcome guide of the nano-SIM models: the SIM card goes in before the ODU is connected.
 */
class NanoSimWelcomeGuideActivity : WelcomeGuideActivity() {
    override val pics = intArrayOf(R.layout.sim_guide_view1, R.layout.sim_guide_view2, R.layout.sim_guide_view3, R.layout.sim_guide_view4, R.layout.activity_power_on)
}
