/*
 * The three states drive a cycle shared by the fullscreen units. load moves IDLE to LOADING and
 * hands off to the subclass's MAX ad, and the MAX callbacks set READY on success or IDLE after a
 * failed load, a failed show or a close. Each callback goes on to the AdListener as an Ad built by
 * toAd, whose revenue is always tagged USD. Subclasses wrap one concrete MAX ad and must set this
 * unit as its listener and revenue listener, or none of the callbacks below are called.
 */
package app.core

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

/** BaseAdController.state: a load is under way. */
internal const val STATE_LOADING = 0
/** BaseAdController.state: an ad is loaded and can be shown. */
internal const val STATE_READY = 1
/** BaseAdController.state: nothing loaded and no load under way (the start). */
internal const val STATE_IDLE = 2

/**
 * Keeps the MaxAd itself alongside its network, unit id and revenue.
 */
internal fun MaxAd.toAd(type: AdType) = Ad(type, networkName, adUnitId, AdRevenue(revenue, "USD"), this)

/**
 * What the interstitial, rewarded and splash units share: one ad loaded at a time, a failed load
 * retried after 2, 4, 8 ... s up to retryLimit times, the next ad loaded when one closes, and each
 * show's result passed to its callback when the ad closes or fails to show.
 */
abstract class FullscreenAdUnit(activity: Activity, adUnitId: String, listener: AdListener, private val type: AdType) :
    BaseAdController(activity, adUnitId, listener), MaxRewardedAdListener, MaxAdRevenueListener {

    // Failed loads in a row; a successful load resets it to 0.
    private var retryAttempt = 0
    // Set by onUserRewarded during the current show; show clears it so that a reward from an
    // earlier show does not carry over.
    private var rewarded = false

    protected abstract fun loadMaxAd()
    protected abstract fun isMaxAdReady(): Boolean
    protected abstract fun showMaxAd()

    fun load() {
        // Only IDLE starts a load; while LOADING or READY this does nothing, so repeated calls
        // never stack loads.
        if (invalidAdUnit || state != STATE_IDLE) return
        state = STATE_LOADING
        loadMaxAd()
    }

    // The tracked state and the MAX ad must agree; a MAX ad that is no longer ready makes this
    // false even in READY.
    fun isReady(): Boolean = state == STATE_READY && isMaxAdReady()

    /**
     * Without a ready ad the callback gets FAILED at once and a load starts.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (!isReady()) {
            callback?.invoke(AdResult.FAILED)
            // This starts a load only when the state is IDLE.
            load()
            return
        }
        // Kept until the ad closes or fails to show, when notifyResult hands it the result.
        this.callback = callback
        rewarded = false
        showMaxAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        state = STATE_READY
        retryAttempt = 0
        listener.onAdLoaded(ad.toAd(type))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        state = STATE_IDLE
        // The failure carries an Ad with an empty network name, since a failed load has no MaxAd.
        listener.onAdFailedToLoad(Ad(type, "", adUnitId), Exception(error.message))
        // Example with retryLimit 3: delays of 2, 4 and 8 s; after that no retry is scheduled
        // until a success resets the count.
        if (retryAttempt < retryLimit) {
            retryAttempt++
            handler.postDelayed({ load() }, (1L shl retryAttempt) * 1000)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        listener.onAdShown(ad.toAd(type))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // IDLE is set first so that the load below is not skipped.
        state = STATE_IDLE
        listener.onAdFailedToShow(ad.toAd(type), Exception(error.message))
        notifyResult(AdResult.FAILED)
        load()
    }

    override fun onAdClicked(ad: MaxAd) {
        listener.onAdClicked(ad.toAd(type))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        rewarded = true
        listener.onAdRewarded(ad.toAd(type))
    }

    override fun onAdHidden(ad: MaxAd) {
        state = STATE_IDLE
        listener.onAdClosed(ad.toAd(type))
        // REWARDED if onUserRewarded fired during this show, else SUCCESS.
        notifyResult(if (rewarded) AdResult.REWARDED else AdResult.SUCCESS)
        load()
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        listener.onAdRevenue(ad.toAd(type))
    }
}
