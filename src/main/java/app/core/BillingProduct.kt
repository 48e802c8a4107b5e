package app.core

/**
 * A product sold through BillingHelper: its store id (sku), its list price, whether it is consumed
 * after each purchase, whether it is an in-app product (otherwise a subscription) and whether a
 * subscription starts with a trial.
 */
class BillingProduct(
    val sku: String,
    val price: Double,
    val isConsumable: Boolean,
    val isInapp: Boolean,
    val isTrial: Boolean
) {
    /** A lasting in-app product is what removes the ads. */
    val isNoAd: Boolean
        get() = isInapp && !isConsumable

    /** A product without a price is a gift. */
    val isGifted: Boolean
        get() = price == 0.0
}
