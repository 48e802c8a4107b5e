/*
 * Holds the show settings and card list of one promo card config. Parsing code fills the fields
 * and adds cards through addCard, and the show logic can ask isReady before it shows anything.
 */
package app.core

import android.content.Context

/**
 * A parsed promo card config: the show rules and the cards, highest weight first.
 */
class AdConfig {
    @JvmField var enabled = false
    @JvmField var title: String? = null
    /** Seconds between two automatic shows. */
    @JvmField var cdTime = 0
    @JvmField var offset = 0
    @JvmField var maxShow = 0
    @JvmField var loopCount = 0
    /** Seconds before the card dialog shows its close button. */
    @JvmField var closeStartDelay = 0
    @JvmField val cards: MutableList<CardInfo> = ArrayList()

    fun addCard(context: Context, info: CardInfo) {
        // A card keeps the application context rather than the caller's, so a card in the list
        // does not hold on to an activity; assetSource needs this context to open assets.
        info.context = context.applicationContext
        cards.add(info)
    }

    /** Ready when enabled and at least one card's media is on the device (asset or download). */
    fun isReady(context: Context): Boolean {
        // Each check opens the card's media and closes it at once. The any() call stops at the
        // first card that has media, and a config with no cards is never ready.
        return enabled && cards.any { card -> card.getLocalSource()?.also { it.close() } != null }
    }
}
