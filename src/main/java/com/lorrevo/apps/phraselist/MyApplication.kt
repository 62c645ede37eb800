package com.lorrevo.apps.phraselist

import android.app.Application
import android.content.Context

/**
 * Keeps the application context for code that has no context of its own.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set before any activity or receiver runs. Reading appContext before this throws
        // UninitializedPropertyAccessException.
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext: Context

        @JvmStatic
        fun applicationContext(): Context = appContext

        // The name most callers use (imported as AppContext).
        @JvmStatic
        fun get(): Context = appContext
    }
}
