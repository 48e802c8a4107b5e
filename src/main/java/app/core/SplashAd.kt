/*
 * Binds one MAX app-open ad to the shared full-screen unit logic; the MAX object is constructed
 * here and registered with this object for ad and revenue events.
 */
package app.core

import android.app.Activity
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType

/**
 * 开屏广告
 */
class SplashAd(activity: Activity, adUnitId: String, listener: AdListener) :
    FullscreenAdUnit(activity, adUnitId, listener, AdType.SPLASH) {

    private val maxAd = MaxAppOpenAd(adUnitId, activity).also {
        it.setListener(this)
        it.setRevenueListener(this)
    }

    override fun loadMaxAd() = maxAd.loadAd()
    override fun isMaxAdReady() = maxAd.isReady
    override fun showMaxAd() = maxAd.showAd()
}
