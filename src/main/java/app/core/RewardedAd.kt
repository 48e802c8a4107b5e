/*
 * Binds one MAX rewarded ad to the shared full-screen unit logic: load, ready check and show go to
 * the MAX instance, and this object is registered for its ad and revenue events.
 */
package app.core

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType

/**
 * 激励视频广告
 */
class RewardedAd(activity: Activity, adUnitId: String, listener: AdListener) :
    FullscreenAdUnit(activity, adUnitId, listener, AdType.VIDEO) {

    private val maxAd = MaxRewardedAd.getInstance(adUnitId, activity).also {
        it.setListener(this)
        it.setRevenueListener(this)
    }

    override fun loadMaxAd() = maxAd.loadAd()
    override fun isMaxAdReady() = maxAd.isReady
    override fun showMaxAd() = maxAd.showAd()
}
