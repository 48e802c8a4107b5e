/*
 * Fits a MAX interstitial to FullscreenAdUnit: the unit's load, ready check and show go straight
 * to the MAX ad.
 */
package app.core

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType

/**
 * 插屏广告
 */
class InterstitialAd(activity: Activity, adUnitId: String, listener: AdListener) :
    FullscreenAdUnit(activity, adUnitId, listener, AdType.INTERSTITIAL) {

    /**
     * Both listeners point at this unit, which is how MAX's load, display, hide and revenue
     * callbacks reach FullscreenAdUnit.
     */
    private val maxAd = MaxInterstitialAd(adUnitId, activity).also {
        it.setListener(this)
        it.setRevenueListener(this)
    }

    override fun loadMaxAd() = maxAd.loadAd()
    override fun isMaxAdReady() = maxAd.isReady
    override fun showMaxAd() = maxAd.showAd()
}
