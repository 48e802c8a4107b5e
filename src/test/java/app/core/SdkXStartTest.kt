/*
 * Checks the app's start-up path and what SdkXIntegration offers afterwards: SDK initialisation,
 * event delivery to the analytics end points, network checks, purchase verification and the
 * network-gated command queue. Before each test the androidx.startup provider is created by hand
 * unless sdkXComponent is already set, so start-up runs once per JVM and later tests reuse it.
 * Several tests idle the main looper first, because start-up posts work there. Tests that switch
 * the shared networkConnected flag restore it in a finally block, because other tests read the
 * same flag.
 */
package app.core

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import com.ixtafen.ads.NetworkGatedExecutor
import com.ixtafen.ads.networkCallbacks
import com.ixtafen.ads.networkConnected
import com.ixtafen.ads.registerNetworkListener
import com.ixtafen.sdkx.Purchase
import com.yifants.sdk.purchase.GooglePurchase
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.RuntimeEnvironment
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinSdk
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.ads.getConfig
import com.ixtafen.event.EwEventSDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkXComponent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkXStartTest {

    /** Android creates the manifest's providers when the app starts; Robolectric leaves that to the test. */
    @Before
    fun startApp() {
        // sdkXComponent stays set across tests in the same JVM, so the provider is created only
        // once.
        if (sdkXComponent == null) {
            // The authority must match the one the start-up provider is registered under in the
            // manifest.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "learn.to.draw.glow.princess.androidx-startup")
        }
    }

    /** The app's start-up provider runs SdkXInitializer, which starts SdkXIntegration and the SDKs. */
    @Test
    fun appStartInitializesSdkX() {
        val app = RuntimeEnvironment.getApplication()
        // Runs the tasks that start-up posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(SdkXIntegration, sdkXComponent)
        // The interstitial id is read back through the getConfig extension, so the config was
        // loaded during start-up.
        assertEquals("standin-interstitial", "sdkX_interstitialId".getConfig())
        assertTrue(AppLovinSdk.getInstance(app).isInitialized)
        assertEquals("max", AppLovinSdk.getInstance(app).mediationProvider)
        assertEquals("Google Play", UMConfigure.getChannel())
        // The YF agent reads APP_STORE, which only the injected package manager supplies.
        assertEquals("Google Play", YFDataAgent.getChannel())
        assertEquals("Google Play", YFDataAgent.userProperties["first_channel"])
    }

    /** An app event reaches Umeng and the YF agent; Adjust takes a token through trackEvent. */
    @Test
    fun eventsReachTheEndPoints() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        EwEventSDK.logEvent(app, "pay_start", mapOf("sku" to "remove_ads"))
        EwEventSDK.logEvent(app, "home", null)
        // Umeng keeps the attribute map as given, and the null map for home arrives as an empty
        // one, as the next check shows.
        assertEquals(mapOf("sku" to "remove_ads"), MobclickAgent.events.last { it.id == "pay_start" }.attributes)
        assertTrue(MobclickAgent.events.any { it.id == "home" && it.attributes.isEmpty() })
        assertEquals("remove_ads", YFDataAgent.events.last { it.name == "pay_start" }.properties["sku"])
        // For Adjust only the token is recorded; the map passed here is not checked.
        SdkXIntegration.trackEvent(EventEndPoint.ADJUST, "tok123", mapOf("ignored" to 1))
        assertEquals("tok123", com.adjust.sdk.Adjust.trackedEvents.last())
    }

    /** The remaining component calls: network check, user property, purchase verification, online param. */
    @Test
    fun componentCallsWorkAsWritten() {
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(SdkXIntegration.checkNetworkAvailable(activity))
        // Switching the shared flag off makes checkNetworkAvailable answer false without a real
        // network change.
        networkConnected = false
        try {
            // Offline, the check answers false and puts the policy dialog up instead.
            assertFalse(SdkXIntegration.checkNetworkAvailable(activity))
            // The dialog is posted to the main looper, so it exists only after idling.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(ShadowDialog.getLatestDialog() is AuthDialog)
        } finally {
            networkConnected = true
        }
        SdkXIntegration.setUserProperty(EventEndPoint.YF, "level", 3)
        assertEquals(3, YFDataAgent.userProperties["level"])
        var verified: GooglePurchase? = null
        PurchaseTracker.getInstance().addVerifyListener(object : PurchaseTracker.VerifyListener {
            override fun logPurchase(code: Int, purchase: GooglePurchase?) {}
            override fun onVerifyFinish(purchase: GooglePurchase?) { verified = purchase }
        })
        // A nanoTime suffix gives the purchase token a new value on every run.
        SdkXIntegration.verifyPurchase(Purchase(Purchase.Type.INAPP, "remove_ads", "US$1.99", 1990000, "USD", "GPA.1", "token-${System.nanoTime()}", 1L))
        assertEquals("remove_ads", verified?.productId)
        // An unknown key gives an empty string, not null.
        assertEquals("", SdkXIntegration.getOnlineParam("no_such_key"))
    }

    /** A command queued while the queue is being run waits for the next reconnect instead of being dropped. */
    @Test
    fun commandQueuedDuringFlushRunsOnNextReconnect() {
        val executor = NetworkGatedExecutor()
        val ran = mutableListOf<String>()
        networkConnected = false
        try {
            // The nested execute happens while the first reconnect is running the queue.
            executor.execute { ran += "a"; executor.execute { ran += "b" } }
            // Invoking each registered callback with true acts as a reconnect and runs the queued
            // commands; the second call covers b.
            networkCallbacks.forEach { it(true) }
            networkCallbacks.forEach { it(true) }
        } finally {
            networkConnected = true
        }
        // a ran on the first reconnect and b on the second, each once and in that order.
        assertEquals(listOf("a", "b"), ran)
    }

    /** Wifi to cellular: the new network comes up before the old one is lost, and the app stays online. */
    @Test
    fun losingTheOldNetworkAfterTheNewOneCameUpStaysOnline() {
        val app = RuntimeEnvironment.getApplication()
        app.registerNetworkListener()
        // The callbacks that registerNetworkListener added to the ConnectivityManager, read back
        // through its shadow.
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        // Network 2 comes up first and network 1 is lost afterwards; losing the older network must
        // not turn the flag off.
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(2)) }
        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        try {
            assertTrue(networkConnected)
        } finally {
            networkConnected = true
        }
    }
}
