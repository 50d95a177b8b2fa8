package com.nx.kv.projectstructureutils.base.structure

import android.os.Bundle

/**
 * savedInstanceState passed to init is null on a fresh start, non-null when restored.
 */
interface IActivityView {
    /**
     * Layout id
     */
    fun getLayoutId(): Int

    /**
     * Initilaisation
     */
    fun init(savedInstanceState: Bundle?)

    /**
     * Data observer
     */
    fun dataObserver()

    /**
     * Loading
     */
    fun showLoading()

    /**
     * Hide loading
     */
    fun hideLoading()
}
