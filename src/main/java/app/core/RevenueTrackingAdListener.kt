/*
 * Wraps an ad listener and adds up ad revenue in shared preferences. When the running total goes
 * above a threshold, it logs a Firebase event with that total and starts again from zero. Each
 * revenue callback reaches the wrapped listener before it is added.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.ixtafen.ads.logInfo
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class RevenueTrackingAdListener(
    adListener: AdListener,
    context: Context,
    private val firebaseTracker: FirebaseAnalytics,
    private val prefKey: String,
    private val eventKey: String,
    private val threshold: Float
) : WrapAdListener(adListener) {

    private val prefs: SharedPreferences = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = prefs.edit()
    /**
     * The total is read back from preferences, so adding up continues across restarts.
     */
    private var totalRevenue = prefs.getFloat(prefKey, 0f)

    fun addRevenue(revenue: AdRevenue) {
        totalRevenue += revenue.value.toFloat()
        // The check is strictly greater than: with a threshold of 0.01, a total of 0.006 plus
        // 0.005 gives 0.011, which logs an event and resets the total.
        if (totalRevenue > threshold) {
            logInfo("taichi event:$eventKey value:$totalRevenue")
            val bundle = Bundle()
            bundle.putDouble("value", totalRevenue.toDouble())
            bundle.putString("currency", revenue.currencyCode)
            firebaseTracker.logEvent(eventKey, bundle)
            totalRevenue = 0f
        }

        // The total is saved after every call, whether it was reset or not. apply writes
        // asynchronously.
        editor?.putFloat(prefKey, totalRevenue)
        editor?.apply()
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        ad.revenue?.let {
            addRevenue(it)
        }
    }
}
