/*
 * A single-method fun interface, so Kotlin callers can pass a lambda.
 */
package app.core

/** Told when BillingHelper has received and cached the details of its products. */
fun interface SkuQueryCallback {
    fun onComplete()
}
