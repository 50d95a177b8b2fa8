package com.evderel.ct_android.page.select_install

import android.os.Bundle
import com.evderel.ct_android.R
import kotlinx.android.synthetic.main.activity_wall_mount_guide.*

/**
 * The window-mount guide; it shares the layout of the wall-mount guide and ends the same way.
 */
class WindowMountGuideActivity : WallMountGuideActivity() {

    /**
     * Eight pages, as many as the dots of the shared layout; the wall guide's steps that do not
     * name the wall are reused.
     */
    override val pics = intArrayOf(
        R.layout.window_mount_guide_view1,
        R.layout.window_mount_guide_view2, R.layout.window_mount_guide_view3,
        R.layout.wall_mount_guide_view5, R.layout.wall_mount_guide_view6,
        R.layout.wall_mount_guide_view7, R.layout.window_mount_guide_view4,
        R.layout.install_mount_guide_view
    )

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        toolbar.title = getString(R.string.lc_window_mount_title)
    }
}
