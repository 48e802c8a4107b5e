/*
 * Robolectric tests that drive AdsManager and check what reaches the app's AdListener. Each test
 * resets the object's private initialized flag, builds an activity, loads its config and registers
 * recorder. It then idles the main looper so that the loads and callbacks posted there run before
 * the assertions. Events are compared as the short strings collected in seen.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.ads.BlankAd
import com.ixtafen.ads.HotSplashLifecycleObserver
import com.ixtafen.ads.SplashLifecycleObserver
import com.ixtafen.ads.loadConfig
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    /**
     * Each entry is the ad type and the event, for example INTERSTITIAL revenue 0.03; clicks and
     * rewards are not recorded.
     */
    private val seen = mutableListOf<String>()
    private val recorder = object : AdListener {
        override fun onAdShown(ad: Ad) { seen += "${ad.type} shown" }
        override fun onAdClicked(ad: Ad) {}
        override fun onAdClosed(ad: Ad) { seen += "${ad.type} closed" }
        override fun onAdRewarded(ad: Ad) {}
        // A missing revenue shows as null in the entry.
        override fun onAdRevenue(ad: Ad) { seen += "${ad.type} revenue ${ad.revenue?.value}" }
    }

    /**
     * Nothing shows before initialize; then the interstitial loads, shows and closes through the
     * stand-in, and its revenue runs through the revenue trackers to the app's listener.
     */
    @Test
    fun interstitialShowsThroughTheListenerChain() {
        // Reflection sets the flag back to false, so the checks below see an uninitialized manager
        // and initialize acts again.
        AdsManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(AdsManager, false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.loadConfig()
        var result: AdResult? = null
        AdsManager.showAd(AdType.INTERSTITIAL) { result = it }
        assertFalse(AdsManager.hasAd(AdType.INTERSTITIAL))
        // Before initialize, showAd finds no ad and doesn't call back.
        assertNull(result)

        AdsManager.setAdListener(recorder)
        // From here every BlankAd impression reports 0.03, the figure the revenue checks add up.
        BlankAd.impressionRevenue = 0.03
        AdsManager.initialize(activity)
        // Runs what initialize posted to the main looper, so the loads finish before hasAd is
        // asked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AdsManager.hasAd(AdType.INTERSTITIAL))
        assertTrue(AdsManager.hasAd(AdType.VIDEO))
        AdsManager.showAd(AdType.INTERSTITIAL) { result = it }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("INTERSTITIAL shown", "INTERSTITIAL revenue 0.03", "INTERSTITIAL closed"),
            seen.filter { it.startsWith("INTERSTITIAL") })
        assertEquals(AdResult.SUCCESS, result)
        // The banner's load paid 0.03 too. Each total fires and restarts from 0 only once it is
        // above its threshold: 0.01 fired twice, 0.05 fired at 0.06, 0.1 still holds 0.06.
        val taichi = activity.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
        // The default -1 tells a missing key apart from a total reset to 0.
        assertEquals(0f, taichi.getFloat("total001", -1f), 1e-6f)
        assertEquals(0f, taichi.getFloat("total005", -1f), 1e-6f)
        assertEquals(0.06f, taichi.getFloat("total", -1f), 1e-6f)
        // The next interstitial is loading again after the close.
        assertTrue(AdsManager.hasAd(AdType.INTERSTITIAL))
    }

    /**
     * Back from the background, the splash observer shows the app-open ad (loaded by the first,
     * empty resume) and the hot-start observer the interstitial it loaded on the first stop.
     */
    @Test
    fun splashObserversShowOnReturn() {
        AdsManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(AdsManager, false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.loadConfig()
        AdsManager.setAdListener(recorder)
        AdsManager.initialize(activity)
        val owner = ProcessLifecycleOwner.get()
        val splash = SplashLifecycleObserver()
        val hot = HotSplashLifecycleObserver()
        SplashLifecycleObserver.setShouldShowSplashAd(true)
        splash.onStateChanged(owner, Lifecycle.Event.ON_RESUME)
        hot.onStateChanged(owner, Lifecycle.Event.ON_RESUME)
        splash.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        hot.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        shadowOf(Looper.getMainLooper()).idle()
        // Drops what the first round produced, so only the return is checked.
        seen.clear()
        splash.onStateChanged(owner, Lifecycle.Event.ON_RESUME)
        hot.onStateChanged(owner, Lifecycle.Event.ON_RESUME)
        shadowOf(Looper.getMainLooper()).idle()
        // containsAll ignores order and extra entries.
        assertTrue(seen.containsAll(listOf("SPLASH shown", "SPLASH closed", "INTERSTITIAL shown", "INTERSTITIAL closed")))
    }
}
