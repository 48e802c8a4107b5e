/*
 * A singleton checks each reported purchase against tokens remembered in its own preferences file.
 * It passes the outcome to the registered listeners and to an optional per-call listener. init
 * must run first; until then every purchase is reported with CODE_NOT_INITIALIZED and nothing is
 * stored. Stored tokens outlive the process, so a token reported again after a restart is still a
 * duplicate.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import com.yifants.sdk.purchase.GooglePurchase
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the purchases that the billing code and the SDK report. Each purchase is verified before it
 * is kept: it needs a product id and a purchase token, and a token is kept once. The verify
 * listeners are told the result code of every purchase and, when it passed, that its verification
 * finished. Nothing is kept before init.
 */
class PurchaseTracker private constructor() {

    interface VerifyListener {
        fun logPurchase(code: Int, purchase: GooglePurchase?)
        fun onVerifyFinish(purchase: GooglePurchase?)
    }

    private var preferences: SharedPreferences? = null
    /**
     * Copy-on-write lets listeners be added during a report without disturbing the loop in
     * progress.
     */
    private val listeners = CopyOnWriteArrayList<VerifyListener>()

    fun init(context: Context) {
        // Only the first init takes effect; later contexts are ignored.
        if (preferences == null) {
            preferences = context.applicationContext.getSharedPreferences("purchase_tracker", Context.MODE_PRIVATE)
        }
    }

    fun addVerifyListener(listener: VerifyListener) {
        // A listener already present is not added again.
        listeners.addIfAbsent(listener)
    }

    fun trackPurchase(type: String, sku: String, price: String?, priceAmountMicros: Long, currencyCode: String?,
                      orderId: String?, purchaseToken: String?, purchaseTime: Long, listener: VerifyListener?) {
        val purchase = GooglePurchase(type, sku, price, priceAmountMicros, currencyCode, orderId, purchaseToken, purchaseTime)
        val code = verify(purchase)
        LogHelper.d(TAG, "trackPurchase $code $purchase")
        // The per-call listener joins only this report and is not registered.
        val targets = if (listener == null) listeners else listeners + listener
        for (target in targets) {
            target.logPurchase(code, purchase)
        }
        if (code == CODE_VERIFIED) {
            for (target in targets) {
                target.onVerifyFinish(purchase)
            }
        }
    }

    private fun verify(purchase: GooglePurchase): Int {
        val prefs = preferences ?: return CODE_NOT_INITIALIZED
        val token = purchase.purchaseToken
        if (purchase.productId.isNullOrEmpty() || token.isNullOrEmpty()) {
            return CODE_INVALID
        }
        val key = "token_$token"
        // Example: the same token t1 reported twice gives CODE_VERIFIED and stores token_t1 the
        // first time, then CODE_DUPLICATE.
        if (prefs.contains(key)) {
            return CODE_DUPLICATE
        }
        // apply updates the in-memory preferences at once, so the same token reported right after
        // is already found.
        prefs.edit().putString(key, purchase.productId).apply()
        return CODE_VERIFIED
    }

    companion object {
        private const val TAG = "PurchaseTracker"
        const val CODE_VERIFIED = 0
        const val CODE_INVALID = 1
        const val CODE_DUPLICATE = 2
        const val CODE_NOT_INITIALIZED = 3

        private val instance = PurchaseTracker()

        @JvmStatic
        fun getInstance(): PurchaseTracker {
            return instance
        }
    }
}
