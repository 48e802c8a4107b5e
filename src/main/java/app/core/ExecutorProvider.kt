/*
 * BuildConfig.DEBUG is fixed at build time, so get returns the same value for the whole process.
 */
package app.core

import com.teldarix.learn_to_draw.BuildConfig

/**
 * Gives the build's debug switch that the app passes on when it sets up the SDK parts
 * (BillingHelper.init takes it as isDebug).
 */
object ExecutorProvider {
    @JvmStatic
    fun get(): Boolean {
        return BuildConfig.DEBUG
    }
}
