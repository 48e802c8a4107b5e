/*
 * Reports ad revenue to Firebase Analytics: on each revenue callback it first runs the superclass
 * handler, then logs an ad_impression event whose parameters come from the AppLovin MaxAd and the
 * ad's revenue value, with the currency fixed to USD.
 */
package app.core

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.ixtafen.ads.logInfo
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class AdRevenueTracker(adListener: AdListener, val analytics: FirebaseAnalytics) : WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // The cast throws ClassCastException unless rawInfo is a MaxAd.
        val maxAd = (ad.rawInfo as MaxAd)
        val params = Bundle()
        params.putString("ad_platform", "appLovin")
        params.putString("ad_source", maxAd.getNetworkName())
        params.putString("ad_format", maxAd.getFormat().displayName)
        params.putString("ad_unit_name", maxAd.getAdUnitId())
        params.putDouble("value", ad.revenue!!.value)
        params.putString("currency", "USD")
        logInfo("aro value:${ad.revenue!!.value}")
        analytics.logEvent("ad_impression", params)
    }
}
