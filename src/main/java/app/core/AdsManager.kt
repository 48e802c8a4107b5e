/*
 * Singleton ad component that builds its rewarded, interstitial and banner controllers once from
 * config keys, plus optional hot-start interstitial and splash controllers, and routes
 * AdsComponent calls to them by AdType. initialize must run first. It sets the banner height,
 * builds one listener chain that every controller shares, optionally registers the Amazon ad SDK,
 * attaches lifecycle observers for the optional ads and posts preloading to the main thread.
 * Before initialize, hasAd returns false and showAd and hideBanner do nothing. setAdListener goes
 * through listenerHolder, which sits at the innermost end of that chain.
 */
package app.core

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.ads.HotSplashLifecycleObserver
import com.ixtafen.ads.SplashLifecycleObserver
import com.ixtafen.ads.getConfig
import com.ixtafen.ads.testMode
import com.ixtafen.ads.isValid
import com.ixtafen.ads.runSafely
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

object AdsManager : AdsComponent {
    /**
     * Set at the start of initialize and never cleared. It gates hasAd, showAd and hideBanner,
     * which touch lateinit controllers that would throw UninitializedPropertyAccessException
     * before initialize.
     */
    private var initialized = false

    private val listenerHolder = ListenerHolder<AdListener>()
    private lateinit var rewardedAd: RewardedAd
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var bannerAd: BannerAd
    /**
     * These stay null unless their config ids pass isValid. Callers use safe calls, so a missing
     * id turns loading and showing into no-ops.
     */
    private var hotInterstitialAd: InterstitialAd? = null
    private var splashAd: SplashAd? = null

    /**
     * A fallback of 56 dp in pixels from the system density, for example 112 at density 2.0. It is
     * used until initialize replaces it with the adaptive banner height.
     */
    override var bannerHeight = (Resources.getSystem().displayMetrics.density * 56).toInt()
        private set

    fun initialize(activity: Activity) {
        if (initialized) return
        initialized = true
        // The adaptive height is in dp, and multiplying by density gives pixels: for example, 50
        // dp at density 3.0 gives 150.
        val adSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)
        bannerHeight = (adSize.height * activity.resources.displayMetrics.density).toInt()
        var fbEnabled = false
        // fbEnabled becomes true only if the FirebaseAnalytics class name can be read and is
        // non-empty inside runSafely. Otherwise no revenue tracking is added to the chain.
        runSafely {
            FirebaseAnalytics::class.java.name.apply {
                if (isNotEmpty()) {
                    fbEnabled = true
                }
            }
        }
        // Each wrap encloses the previous listener. The final chain is AdRevenueTracker, then the
        // total005, total001 and total trackers, then ListenerWrapper around listenerHolder.
        var listener: WrapAdListener = ListenerWrapper(listenerHolder)
        if (fbEnabled) {
            val params = listOf(
                Triple("total", "Total_Ads_Revenue_01", 0.1f),
                Triple("total001", "Total_Ads_Revenue_001", 0.01f),
                Triple("total005", "Total_Ads_Revenue_005", 0.05f)
            )
            val fb = FirebaseAnalytics.getInstance(activity)
            params.forEach { param ->
                listener = RevenueTrackingAdListener(
                    listener, activity,
                    fb, param.first, param.second, param.third
                )
            }
            listener = AdRevenueTracker(listener, fb)
        }
        // Ids that fail isValid become null, so the registration block below runs only when both
        // the app id and the banner id are usable.
        var appId: String? = "sdkX_amazon_appId".getConfig()
        if (!appId.isValid()) {
            appId = null
        }
        var bannerId: String? = "sdkX_amazon_bannerId".getConfig()
        if (!bannerId.isValid()) {
            bannerId = null
        }
        var bannerId2: String? = "sdkX_amazon_bannerId2".getConfig()
        if (!bannerId2.isValid()) {
            bannerId2 = null
        }
        if (appId != null && bannerId != null) {
            if (testMode) {
                AdRegistration.enableTesting(true)
                AdRegistration.enableLogging(true)
            }
            AdRegistration.getInstance(appId, activity)
            AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

            // On tablets a non-empty second banner id replaces the first, but only inside the
            // registration branch. bannerId reaches BannerAd whether or not registration ran.
            if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(bannerId2)) {
                bannerId = bannerId2
            }
        }

        rewardedAd = RewardedAd(activity, "sdkX_videoId".getConfig(), listener)
        interstitialAd = InterstitialAd(activity, "sdkX_interstitialId".getConfig(), listener)
        bannerAd = BannerAd(activity, "sdkX_bannerId".getConfig(), bannerId, listener)
        // The hot-start interstitial and its process lifecycle observer are created only when this
        // id is valid.
        var hotInterstitialId: String? = "sdkX_hotInterstitialId".getConfig()
        if (!hotInterstitialId.isValid()) {
            hotInterstitialId = null
        }
        if (hotInterstitialId != null) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(HotSplashLifecycleObserver())
            hotInterstitialAd = InterstitialAd(activity, hotInterstitialId, listener)
        }

        // The splash controller and its observer exist only for a valid splash id. Otherwise
        // SPLASH requests fall through as false or no-op.
        val splashId = "sdkX_admob_splashId".getConfig().takeIf { it.isValid() }
        if (splashId != null) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(SplashLifecycleObserver())
            splashAd = SplashAd(activity, splashId, listener)
        }
        // Posted to the main executor instead of being called directly, so loading runs as a
        // separate main-thread task. Only the three always-built controllers are preloaded.
        ContextCompat.getMainExecutor(activity).execute(::preloadAds)
    }

    private fun preloadAds() {
        rewardedAd.load()
        interstitialAd.load()
        bannerAd.load()
    }

    /**
     * The hot interstitial is loaded and shown only through these two methods, not by preloadAds.
     * Both do nothing when no hot id was configured.
     */
    fun loadHotSplash() {
        hotInterstitialAd?.load()
    }
    fun showHotSplash() {
        hotInterstitialAd?.show()
    }

    /**
     * AdType values not listed report false.
     */
    override fun hasAd(type: AdType): Boolean {
        if (!initialized) {
            return false
        }
        return when(type) {
            AdType.VIDEO -> rewardedAd.isReady()
            AdType.INTERSTITIAL -> interstitialAd.isReady()
            AdType.BANNER -> bannerAd.isReady()
            AdType.SPLASH -> splashAd?.isReady() ?: false
            else -> false
        }
    }

    override fun hideBanner() {
        if (initialized) {
            bannerAd.hide()
        }
    }

    override fun hideNative() {
        super.hideNative()
    }

    override fun setAdListener(adListener: AdListener) {
        listenerHolder.setListener(adListener)
    }

    /**
     * The callback is never invoked before initialize, for unlisted types, or for SPLASH without a
     * splash controller.
     */
    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        if (!initialized) {
            return
        }
        when(type) {
            AdType.VIDEO -> rewardedAd.show(callback)
            AdType.INTERSTITIAL -> interstitialAd.show(callback)
            AdType.BANNER -> bannerAd.show(callback)
            AdType.SPLASH -> splashAd?.show(callback)
            else -> {
            }
        }
    }

    /**
     * Needs no initialize, since it goes straight to the AppLovin SDK instance.
     */
    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    override fun showNative(nativeParams: NativeAdParams) {
        super.showNative(nativeParams)
    }
}
