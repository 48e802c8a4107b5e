/*
 * Wraps an existing Application and forwards lifecycle, callback registration, memory and
 * configuration calls to it, while handing out a PackageManager that adds the channel meta-data.
 * Construction attaches the wrapped application as the base context, so inherited Context calls
 * resolve through it.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.PackageManager
import android.content.res.Configuration

/**
 * 注入代码的Application
 */
@SuppressLint("MissingSuperCall")
class MetaInjectApplication(@JvmField val application: Application) : Application() {
    /**
     * The base context must be attached before any Context method is used, because
     * super.getPackageManager below delegates to it.
     */
    init {
        attachBaseContext(application)
    }

    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callback)
    }

    override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks) {
        application.unregisterActivityLifecycleCallbacks(callback)
    }

    override fun registerComponentCallbacks(callback: ComponentCallbacks) {
        application.registerComponentCallbacks(callback)
    }

    override fun unregisterComponentCallbacks(callback: ComponentCallbacks) {
        application.unregisterComponentCallbacks(callback)
    }

    /**
     * Forwards instead of calling super, which is why the class suppresses the MissingSuperCall
     * lint check.
     */
    override fun onCreate() { application.onCreate() }

    override fun onTerminate() { application.onTerminate() }

    override fun onConfigurationChanged(newConfig: Configuration) {
        application.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
        application.onLowMemory()
    }

    override fun registerOnProvideAssistDataListener(callback: OnProvideAssistDataListener) {
        application.registerOnProvideAssistDataListener(callback)
    }

    override fun unregisterOnProvideAssistDataListener(callback: OnProvideAssistDataListener) {
        application.unregisterOnProvideAssistDataListener(callback)
    }

    override fun onTrimMemory(level: Int) {
        application.onTrimMemory(level)
    }

    override fun getPackageManager(): PackageManager {
        // Builds a new ChannelPackageManager on each call, around the PackageManager of the
        // wrapped application's context.
        return ChannelPackageManager(super.getPackageManager())
    }
}
