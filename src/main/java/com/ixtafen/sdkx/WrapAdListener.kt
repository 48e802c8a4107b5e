/*
 * Each callback is a single-expression forward of the same arguments to the wrapped listener. No
 * callback is filtered, reordered or swallowed, so the wrapped listener sees exactly the sequence
 * that this one receives, failure exceptions included.
 */
package com.ixtafen.sdkx

/**
 * Passes every callback on to the wrapped listener; subclasses override a callback, call super and
 * add their own work.
 */
open class WrapAdListener(private val adListener: AdListener) : AdListener {

    override fun onAdLoaded(ad: Ad) = adListener.onAdLoaded(ad)

    override fun onAdFailedToLoad(ad: Ad, e: Exception) = adListener.onAdFailedToLoad(ad, e)

    override fun onAdShown(ad: Ad) = adListener.onAdShown(ad)

    override fun onAdFailedToShow(ad: Ad, e: Exception) = adListener.onAdFailedToShow(ad, e)

    override fun onAdClicked(ad: Ad) = adListener.onAdClicked(ad)

    override fun onAdClosed(ad: Ad) = adListener.onAdClosed(ad)

    override fun onAdRewarded(ad: Ad) = adListener.onAdRewarded(ad)

    override fun onAdRevenue(ad: Ad) = adListener.onAdRevenue(ad)
}
