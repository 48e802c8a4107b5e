/*
 * Bridges the ad listener chain to a ListenerHolder: the wrapped HeldListener forwards all eight
 * AdListener callbacks with their arguments unchanged.
 */
package app.core

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

/**
 * The innermost link of the ad listener chain: passes each callback on to whatever listener the
 * holder has at that moment, and drops it while the holder is empty.
 */
class ListenerWrapper(holder: ListenerHolder<AdListener>) : WrapAdListener(HeldListener(holder)) {

    /**
     * Private and built only in the constructor, so the holder is the only way to change where
     * callbacks go; each method reads the holder once, so a holder cleared between two callbacks
     * drops only the later one.
     */
    private class HeldListener(private val holder: ListenerHolder<AdListener>) : AdListener {
        override fun onAdLoaded(ad: Ad) { holder.get()?.onAdLoaded(ad) }
        override fun onAdFailedToLoad(ad: Ad, e: Exception) { holder.get()?.onAdFailedToLoad(ad, e) }
        override fun onAdShown(ad: Ad) { holder.get()?.onAdShown(ad) }
        override fun onAdFailedToShow(ad: Ad, e: Exception) { holder.get()?.onAdFailedToShow(ad, e) }
        override fun onAdClicked(ad: Ad) { holder.get()?.onAdClicked(ad) }
        override fun onAdClosed(ad: Ad) { holder.get()?.onAdClosed(ad) }
        override fun onAdRewarded(ad: Ad) { holder.get()?.onAdRewarded(ad) }
        override fun onAdRevenue(ad: Ad) { holder.get()?.onAdRevenue(ad) }
    }
}
