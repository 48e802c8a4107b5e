/*
 * Process-wide switches that screens read and write directly with no locking. Each field resets to
 * its default when the process restarts, unless other code reloads it. Because @JvmField inside an
 * object makes each property a static field of AdFlags, Java code reads and writes fields such as
 * AdFlags.adsRemoved directly, without getters.
 */
package app.core

/**
 * The app's ad and unlock state, shared by all screens for the life of the process.
 */
object AdFlags {
    /** Set once the remove-ads purchase is known; paintings are unlocked with it. */
    @JvmField var adsRemoved = false
    /** Ads turned off for this install apart from a purchase. */
    @JvmField var adsBlocked = false
    @JvmField var interstitialSuppressed = false
    @JvmField var waitForAd = false
    @JvmField var skipBanner = false
    @JvmField var bannerShown = false
    /** Time of the last interstitial shown on any screen; one per 30 s. */
    @JvmField var lastInterstitialTime = 0L
    /** Raised by a save that is due for the rating dialog, cleared once it is shown. */
    @JvmField var showEvaluate = false
    /** The launch prompt shows on the first painting list only. */
    @JvmField var showLaunchPrompt = true
    /** Version of the bundled content; the fifth pack key counts from 14. */
    @JvmField var contentVersion = 14
    /** True when any of the old pack-unlock keys is set (SplashActivity reads them): all paintings open. */
    @JvmField var packUnlocked = false
    /** Style of the purchase dialog. */
    @JvmField var purchaseStyle = 0
}
