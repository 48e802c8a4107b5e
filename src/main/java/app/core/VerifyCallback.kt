/*
 * A single-method fun interface, so a lambda can receive each verified product.
 */
package app.core

/** Told by BillingHelper when the purchase tracker has verified a purchase of product. */
fun interface VerifyCallback {
    fun onVerified(product: BillingProduct)
}
