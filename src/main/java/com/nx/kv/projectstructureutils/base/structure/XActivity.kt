/*
 * Base activity that, on creation, sets its layout and then runs init and dataObserver in that
 * order, and offers a permission requester built on demand.
 */
package com.nx.kv.projectstructureutils.base.structure

import android.os.Bundle

import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

/**
 * Sets the layout from getLayoutId(), then calls init and dataObserver.
 */
abstract class XActivity : RxAppCompatActivity(), IActivityView, IView {

    val rxPermissions: RxPermissions by lazy { RxPermissions(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // init runs after setContentView so it can find the layout's views.
        init(savedInstanceState)
        dataObserver()
    }
}
