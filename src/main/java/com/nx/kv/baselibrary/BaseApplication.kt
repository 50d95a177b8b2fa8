/*
 * Keeps the application context in a companion field so code without a Context can reach it.
 */
package com.nx.kv.baselibrary

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        /**
         * Set in onCreate; L.showShort reads it.
         */
        lateinit var appContext: Context
            /**
             * Only onCreate writes it; reading it earlier throws.
             */
            private set
    }
}
