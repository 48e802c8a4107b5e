/*
 * Wraps one MaxAdView for an ad unit and drives the state field of BaseAdController: load moves
 * idle to loading, onAdLoaded moves it to ready, and a failed load returns it to idle. The view is
 * added to the activity's content frame on the first show. hide only stops refresh and hides the
 * view, so it stays attached for the next show. Each SDK callback is converted with toAd and
 * passed to the AdListener.
 */
package app.core

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType

/**
 * Banner广告: a view at the bottom of the activity's content. A show before the ad has loaded
 * makes the banner visible and reports it once the load ends; amazonSlotId, when set, is handed to
 * the view for Amazon's bids.
 */
class BannerAd(activity: Activity, adUnitId: String, amazonSlotId: String?, listener: AdListener) :
    BaseAdController(activity, adUnitId, listener), MaxAdViewAdListener, MaxAdRevenueListener {

    private var loadedAd: MaxAd? = null
    /**
     * The view starts GONE; onAdLoaded reads a VISIBLE view as the sign that show was called
     * before the load ended.
     */
    private val adView = MaxAdView(adUnitId, activity).also {
        it.setListener(this)
        it.setRevenueListener(this)
        it.visibility = View.GONE
        if (amazonSlotId != null) it.setLocalExtraParameter("amazon_slot_id", amazonSlotId)
    }

    fun load() {
        // Returns early for an invalid unit or while a load is running or done, so repeated show
        // calls never start overlapping loads. After a failure the state is idle again, and the
        // next show retries.
        if (invalidAdUnit || state != STATE_IDLE) return
        state = STATE_LOADING
        adView.loadAd()
    }

    fun isReady(): Boolean = state == STATE_READY

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (invalidAdUnit) {
            callback?.invoke(AdResult.FAILED)
            return
        }
        if (adView.parent == null) {
            // The adaptive banner height is in dp, so it is multiplied by density: a 50 dp height
            // at density 3.0 gives a 150 px view anchored to the bottom.
            val height = MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density
            activity.findViewById<ViewGroup>(android.R.id.content)
                ?.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt(), Gravity.BOTTOM))
        }
        adView.visibility = View.VISIBLE
        adView.startAutoRefresh()
        val ad = loadedAd
        if (isReady() && ad != null) {
            listener.onAdShown(ad.toAd(AdType.BANNER))
            callback?.invoke(AdResult.SUCCESS)
        } else {
            // The callback is kept in the base controller, and notifyResult answers it once the
            // started load succeeds or fails.
            this.callback = callback
            load()
        }
    }

    fun hide() {
        adView.stopAutoRefresh()
        adView.visibility = View.GONE
    }

    override fun onAdLoaded(ad: MaxAd) {
        state = STATE_READY
        loadedAd = ad
        listener.onAdLoaded(ad.toAd(AdType.BANNER))
        // A loaded ad is also reported as shown only when show already made the view visible; a
        // load with no pending show reports just onAdLoaded.
        if (adView.visibility == View.VISIBLE) {
            listener.onAdShown(ad.toAd(AdType.BANNER))
            notifyResult(AdResult.SUCCESS)
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        state = STATE_IDLE
        // A failed load has no MaxAd, so the reported Ad is built by hand from the ad unit id.
        listener.onAdFailedToLoad(Ad(AdType.BANNER, "", adUnitId), Exception(error.message))
        notifyResult(AdResult.FAILED)
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener.onAdFailedToShow(ad.toAd(AdType.BANNER), Exception(error.message))
    }

    override fun onAdClicked(ad: MaxAd) {
        listener.onAdClicked(ad.toAd(AdType.BANNER))
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdRevenuePaid(ad: MaxAd) {
        listener.onAdRevenue(ad.toAd(AdType.BANNER))
    }
}
