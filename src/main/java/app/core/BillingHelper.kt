/*
 * Wraps the Play Billing client to load product details, restore owned purchases and history, run
 * purchase flows, and keep entitlement flags in boolean preferences. The constructor starts the
 * connection. A successful setup queries owned purchases, purchase history and product details,
 * which fill the two SkuDetails caches that launchPurchaseFlow and reportPurchase read. Purchases
 * from queries and from onPurchasesUpdated all pass through processPurchases, which chooses per
 * product whether to consume, acknowledge or notify. Asynchronous per-call listeners then notify
 * the BillingListener and hand the purchase to PurchaseTracker. pendingSku and pendingListener tie
 * a launched flow to its later onPurchasesUpdated result, and the companion object holds the
 * single shared instance.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.ixtafen.ads.ConfigReader
import com.ixtafen.billing.R
import com.ixtafen.event.EwEventSDK
import com.yifants.sdk.purchase.GooglePurchase

@Suppress("UNUSED")
class BillingHelper(context: Context, billingSkuArray: Array<BillingProduct>, debug: Boolean, enableBilling: Boolean, verifyCallback: VerifyCallback?) : PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener, PurchaseTracker.VerifyListener {
    private val context: Context
    private val skuArray: Array<BillingProduct>
    /**
     * Product details keyed by product id, filled by SkuDetailsListener; launchPurchaseFlow fails
     * with fail_init_buy when the product has no entry here or in inappSkuDetails.
     */
    private val subsSkuDetails: HashMap<String, SkuDetails>
    private val inappSkuDetails: HashMap<String, SkuDetails>
    /**
     * Lookup from product id to configured product; purchases whose ids are absent are skipped
     * everywhere, and a duplicated id keeps the last array entry.
     */
    private val skuMap: HashMap<String, BillingProduct>
    private val purchasedSkus: HashSet<BillingProduct?>
    private val subscribedSkus: HashSet<BillingProduct?>
    private val billingClient: BillingClient
    /**
     * Set in init and used as default arguments, so the refresh methods query only the product
     * types that have configured products.
     */
    private var hasInappSkus = false
    private var hasSubsSkus = false
    private var debug: Boolean

    private var enableBilling: Boolean
    private val verifyCallback: VerifyCallback?
    private var pendingListener: BillingListener? = null
    /**
     * True from construction until the first setup or disconnect callback, and again while a
     * reconnect started by launchPurchaseFlow is pending; while it is true, launchPurchaseFlow
     * refuses with try_soon.
     */
    private var billingClientReady = false
    /**
     * Product of the launched flow; its presence makes a later OK result an active request, and it
     * supplies the fields of the pay_ok and pay_cancel events.
     */
    private var pendingSku: BillingProduct? = null

    /**
     * Logs only in debug mode, falling back to the tab-prefixed code when there is no purchase.
     */
    override fun logPurchase(code: Int, purchase: GooglePurchase?) {
        if (debug) {
            val msg = purchase?.toString() ?: "\t$code"
            Log.i("BillingHelperGoogleTag", msg)
        }
    }

    /**
     * Maps the verified product id back to its configured product; when a callback is set and the
     * purchase, id or mapping is missing, the method returns before the debug log.
     */
    override fun onVerifyFinish(purchase: GooglePurchase?) {
        if (verifyCallback != null) {
            purchase ?: return
            val pid = purchase.productId ?: return
            val sku = skuMap[pid] ?: return
            verifyCallback.onVerified(sku)
        }
        if (debug) {
            val msg = purchase?.toString() ?: ""
            Log.i("BillingHelperGoogleTag", msg)
        }
    }

    /**
     * Persistent flags, each stored under its own preference key with default false;
     * resetPurchases clears all of them except subscribeUserPref.
     */
    private var subscribeUserPref: BoolPreference<Boolean>
    private var inappedPref: BoolPreference<Boolean>
    private var trialedPref: BoolPreference<Boolean>
    private var noAdPref: BoolPreference<Boolean>
    private var vipPref: BoolPreference<Boolean>
    private var giftedPref: BoolPreference<Boolean>
    private var subscribedPref: BoolPreference<Boolean>
    private var purchasedPref: BoolPreference<Boolean>

    init {
        this.context = context
        skuArray = billingSkuArray
        subsSkuDetails = HashMap()
        inappSkuDetails = HashMap()
        skuMap = HashMap(billingSkuArray.size)
        purchasedSkus = HashSet()
        subscribedSkus = HashSet()
        this.debug = debug
        this.enableBilling = enableBilling
        this.verifyCallback = verifyCallback
        // Tracker setup and verify registration happen only with billing enabled, matching the
        // early return in reportPurchase.
        if (this.enableBilling) {
            LogHelper.setDebug(this.debug)
            LogHelper.setLevel(12)
            PurchaseTracker.getInstance().init(context)
            PurchaseTracker.getInstance().addVerifyListener(this)
        }
        for (sku in billingSkuArray) {
            if (sku.isInapp) {
                hasInappSkus = true
            } else {
                hasSubsSkus = true
            }
            skuMap[sku.sku] = sku
        }
        // setListener(this) routes every flow result to onPurchasesUpdated; enablePendingPurchases
        // lets purchases arrive in the PENDING state, which processPurchases skips.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        // Raised before startConnection so launchPurchaseFlow refuses until setup reports back.
        billingClientReady = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Refreshes run only on OK; reportPurchase depends on the detail caches that
                // refreshSkuDetails fills asynchronously.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    refreshPurchases()
                    refreshPurchaseHistory()
                    refreshSkuDetails()
                }
                // Cleared on any setup result, so a failed setup also stops launches being refused
                // with try_soon.
                billingClientReady = false
            }

            override fun onBillingServiceDisconnected() {
                billingClientReady = false
            }
        })
        subscribeUserPref = BoolPreference(context, "isSubscribeUser", false)
        inappedPref = BoolPreference(context, "isInapped", false)
        trialedPref = BoolPreference(context, "isTrialed", false)
        noAdPref = BoolPreference(context, "isNoAd", false)
        vipPref = BoolPreference(context, "isVip", false)
        giftedPref = BoolPreference(context, "isGifted", false)
        subscribedPref = BoolPreference(context, "isSubscribed", false)
        purchasedPref = BoolPreference(context, "isPurchased", false)
    }

    /**
     * Query purchases and deliver the result through a listener
     */
    fun refreshPurchases(inapp: Boolean = hasInappSkus, subs: Boolean = hasSubsSkus) {
        if (inapp) {
            billingClient.queryPurchases(BillingClient.SkuType.INAPP).run {
                if (responseCode == BillingClient.BillingResponseCode.OK)
                    processPurchases(purchasesList, true, false)
            }
        }
        if (subs) {
            billingClient.queryPurchases(BillingClient.SkuType.SUBS).run {
                if (responseCode == BillingClient.BillingResponseCode.OK)
                    processPurchases(purchasesList, false, true)
            }
        }
    }

    /**
     * enabled is true for the in-app history query. Passing it as the history flag and its
     * negation as the subscription flag means in-app history sets the in-app flags and
     * subscription history sets the subscribed and trial flags.
     */
    private inner class PurchaseHistoryListener(private val enabled: Boolean) : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: List<PurchaseHistoryRecord>?) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                // Any non-empty history marks the user as having purchased; this listener never
                // clears the flag.
                if (!purchasedPref.value && list.isNotEmpty()) {
                    purchasedPref.value = true
                }
                for (phr in list) {
                    val skus = phr.skus
                    for (sku in skus) {
                        updateSkuState(enabled, !enabled, sku)
                    }
                }
            }
        }

    }

    /**
     * Does nothing in debug mode or for unknown ids. Example: a subscription product found in SUBS
     * history gives history=false and subscription=true, so subscribedPref and trialedPref both
     * become true while the in-app flags stay untouched.
     */
    private fun updateSkuState(history: Boolean, subscription: Boolean, sku: String) {
        if (!debug) {
            val pSku = skuMap[sku] ?: return
            purchasedSkus.add(pSku)
            if (history) {
                if (pSku.isInapp) {
                    inappedPref.value = true
                }
                if (pSku.isGifted) {
                    giftedPref.value = true
                }
                if (pSku.isNoAd) {
                    noAdPref.value = true
                }
                // Any non-consumable product in the history branch grants vipPref.
                if (!pSku.isConsumable) {
                    vipPref.value = true
                }
            }
            if (subscription) {
                if (!pSku.isInapp) {
                    subscribedPref.value = true
                }
                // Every subscription product counts as trialed; an in-app product counts only when
                // isTrial is set.
                if (pSku.isTrial || !pSku.isInapp) {
                    trialedPref.value = true
                }
            }
        }
    }

    /**
     * Query purchase history.
     */
    fun refreshPurchaseHistory(inapp: Boolean = hasInappSkus, subs: Boolean = hasSubsSkus) {
        if (inapp) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, PurchaseHistoryListener(true))
        }
        if (subs) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, PurchaseHistoryListener(false))
        }
    }

    /**
     * Query product details and cache them.
     */
    fun refreshSkuDetails(inapp: Boolean = hasInappSkus, subs: Boolean = hasSubsSkus, callback: SkuQueryCallback? = null) {
        if (inapp) {
            val iList = ArrayList<String>()
            for (sku in skuArray) {
                if (sku.isInapp) {
                    iList.add(sku.sku)
                }
            }
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(iList).setType(BillingClient.SkuType.INAPP)
            billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(callback))
        }
        if (subs) {
            val sList = ArrayList<String>()
            for (sku in skuArray) {
                if (!sku.isInapp) {
                    sList.add(sku.sku)
                }
            }
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(sList).setType(BillingClient.SkuType.SUBS)
            billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(callback))
        }
    }

    /**
     * Acknowledges an unacknowledged subscription; SubscribeAckListener then marks it subscribed
     * and reports it.
     */
    private fun acknowledgeSubscription(purchase: Purchase, sku: BillingProduct, listener: BillingListener?) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params, SubscribeAckListener(purchase, sku, listener))
    }

    /**
     * onSubscribe fires only on the false-to-true change of subscribeUserPref; repeated calls only
     * record the product and keep subscribedPref set.
     */
    private fun handleSubscribed(sku: BillingProduct, listener: BillingListener?) {
        if (!subscribeUserPref.value) {
            subscribeUserPref.value = true
            (listener ?: defaultListener.get())?.onSubscribe(sku)
        }
        subscribedSkus.add(sku)
        subscribedPref.value = true
    }

    /**
     * Consumes the owned in-app purchases and clears the stored purchase flags.
     */
    fun resetPurchases() {
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchases = result.purchasesList ?: return
            for (purchase in purchases) {
                for (skuStr in purchase.skus) {
                    val sku = skuMap[skuStr]
                    if (sku == null || purchase.purchaseState != Purchase.PurchaseState.PURCHASED || !sku.isInapp) {
                        continue
                    }
                    val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    billingClient.consumeAsync(params) { _, _ -> }
                    // One consume request per purchase, even when the purchase carries several
                    // configured ids.
                    break
                }
            }
            vipPref.value = false
            noAdPref.value = false
            inappedPref.value = false
            trialedPref.value = false
            giftedPref.value = false
            subscribedPref.value = false
            purchasedPref.value = false
        }
    }

    /**
     * Confirms the consumption to the listener and reports the purchase only after a successful
     * consume; failures produce no callback.
     */
    private inner class ConsumeListener(private val purchase: Purchase, private val sku: BillingProduct, private val listener: BillingListener) : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onConsumeConfirm(sku)
                reportPurchase(purchase)
            }
        }
    }

    /**
     * Reports each product id of the purchase with its cached price data. The whole method returns
     * at the first unknown id or missing detail entry, so later ids of the same purchase go
     * unreported.
     */
    fun reportPurchase(purchase: Purchase) {
        if (!enableBilling) return
        val skuList = purchase.skus
        for (skuStr in skuList) {
            val sku = skuMap[skuStr] ?: return
            val details: SkuDetails
            val type: String
            if (sku.isInapp) {
                details = inappSkuDetails[skuStr] ?: return
                type = BillingClient.SkuType.INAPP
            } else {
                details = subsSkuDetails[skuStr] ?: return
                type = BillingClient.SkuType.SUBS
            }
            val price = details.price
            val priceAmountMicros = details.priceAmountMicros
            val currencyCode = details.priceCurrencyCode
            val orderId = purchase.orderId
            val purchaseToken = purchase.purchaseToken
            val time = purchase.purchaseTime
            PurchaseTracker.getInstance().trackPurchase(type, skuStr, price, priceAmountMicros, currencyCode, orderId, purchaseToken, time, null)
        }
    }

    /**
     * listener.onConsume decides whether to consume; when it returns false, no request is made and
     * the purchase stays owned.
     */
    private fun consumePurchase(purchase: Purchase, sku: BillingProduct, listener: BillingListener): Boolean {
        return if (listener.onConsume(sku)) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(params, ConsumeListener(purchase, sku, listener))
            true
        } else {
            false
        }
    }

    /**
     * On success a newly acknowledged non-consumable is announced through onPurchase and reported.
     * On failure nothing happens, so the next refresh sees it unacknowledged again and retries.
     */
    private inner class PurchaseAckListener(val purchase: Purchase, val sku: BillingProduct, val listener: BillingListener?) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                notifyPurchase(sku, listener)
                reportPurchase(purchase)
            }
        }
    }

    /**
     * On success the subscription is recorded through handleSubscribed and then reported; a failed
     * acknowledgement is retried on the next refresh.
     */
    private inner class SubscribeAckListener(val purchase: Purchase, val sku: BillingProduct, val listener: BillingListener?) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                handleSubscribed(sku, listener)
                reportPurchase(purchase)
            }
        }
    }

    private fun acknowledgeInapp(purchase: Purchase, sku: BillingProduct, listener: BillingListener?) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params, PurchaseAckListener(purchase, sku, listener))
    }

    /**
     * onPurchase signals a purchase completed in this session, while notifyPurchased below signals
     * a restored one; both grant vipPref.
     */
    private fun notifyPurchase(sku: BillingProduct, listener: BillingListener?) {
        vipPref.value = true
        (listener ?: defaultListener.get())?.onPurchase(sku)
    }

    private fun notifyPurchased(sku: BillingProduct, listener: BillingListener?) {
        vipPref.value = true
        (listener ?: defaultListener.get())?.onPurchased(sku)
    }

    /**
     * Caches details by their reported type and calls the callback only on OK with a list. The
     * callback is cleared after any response, so each listener calls it at most once.
     */
    private inner class SkuDetailsListener(var callback: SkuQueryCallback?) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                for (sku in list) {
                    if (BillingClient.SkuType.INAPP == sku.type) {
                        inappSkuDetails[sku.sku] = sku
                    } else {
                        subsSkuDetails[sku.sku] = sku
                    }
                }
                callback?.onComplete()
            }
            callback = null
        }
    }

    /**
     * Class-level acknowledge and consume callbacks do nothing; all real handling runs in the
     * per-call listener classes.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        billingResult.responseCode
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
    }


    /**
     * ITEM_ALREADY_OWNED is handled like OK. An empty purchase list triggers refreshPurchases and
     * keeps the pending state, while every other outcome clears pendingSku and pendingListener.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (val responseCode = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (purchases.isNullOrEmpty()) {
                    refreshPurchases()
                } else {
                    // Detects which product types the purchases contain, so processPurchases
                    // handles only those types and the subscription check runs only when a
                    // subscription is present.
                    var containInapp = false
                    var containSubs = false
                    for (purchase in purchases) {
                        for (skuStr in purchase.skus) {
                            val sku = skuMap[skuStr] ?: continue
                            if (sku.isInapp) containInapp = true else containSubs = true
                        }
                    }
                    // Example: an OK result with pendingSku set gives active=true, which logs
                    // pay_ok and announces onPurchase; ITEM_ALREADY_OWNED gives false, which leads
                    // to onPurchased.
                    val active = responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && pendingSku != null
                    processPurchases(purchases, containInapp, containSubs, active)
                    pendingSku = null
                    pendingListener = null
                }
            }
            // A cancel logs pay_cancel for the pending product and shows the buy_fail message to
            // the flow's listener.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                pendingSku?.let {
                    EwEventSDK.logEvent(context, "pay_cancel", mapOf(
                        "item_type" to (if (it.isInapp) "inapp" else "sub"),
                        "item_id" to it.sku,
                        "price_set" to it.price
                    ))
                }
                pendingListener?.onBillingMessage(R.string.billing_msg_error_buy_fail)
                pendingSku = null
                pendingListener = null
            }
            else -> {
                pendingSku = null
                pendingListener = null
            }
        }
    }

    /**
     * Central handler for purchases from queries and from flows. Only PURCHASED entries are acted
     * on, and only the first configured id of each purchase is handled.
     */
    private fun processPurchases(purchases: List<Purchase>?, inapp: Boolean = hasInappSkus, subs: Boolean = hasSubsSkus, activeRequest: Boolean = false) {
        if (purchases == null) return
        // Pending flow listener first, then the shared default listener; either may be null.
        val listener = pendingListener ?: defaultListener.get()
        if (!purchasedPref.value && purchases.isNotEmpty()) {
            purchasedPref.value = true
        }
        var subscribed = false
        for (purchase in purchases) {
            for (skuStr in purchase.skus) {
                val sku = skuMap[skuStr] ?: continue
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (activeRequest) {
                            pendingSku?.let {
                                if (skuStr == it.sku) {
                                    EwEventSDK.logEvent(context, "pay_ok", mapOf(
                                        "item_type" to (if (it.isInapp) "inapp" else "sub"),
                                        "item_id" to it.sku,
                                        "price_set" to it.price,
                                        "order_id" to purchase.orderId
                                    ))
                                }
                            }
                        }
                    }
                    // Pending purchases get a buy_fail message when actively requested and are
                    // otherwise skipped, like any other non-PURCHASED state.
                    Purchase.PurchaseState.PENDING -> {
                        if (activeRequest) {
                            pendingListener?.onBillingMessage(R.string.billing_msg_error_buy_fail)
                        }
                        break
                    }
                    else -> {
                        break
                    }
                }
                // The inapp and subs flags gate handling, so a product whose type flag is off
                // skips the actions and reaches updateSkuState only.
                if (inapp && sku.isInapp) {
                    if (purchase.isAcknowledged) {
                        // Consumables are consumed whether acknowledged or not, but only when some
                        // listener exists to approve the consumption through onConsume.
                        if (sku.isConsumable) {
                            listener?.let { consumePurchase(purchase, sku, it) }
                        } else {
                            if (activeRequest) {
                                notifyPurchase(sku, listener)
                            } else {
                                notifyPurchased(sku, listener)
                            }
                        }
                    } else {
                        if (sku.isConsumable) {
                            listener?.let { consumePurchase(purchase, sku, it) }
                        } else {
                            acknowledgeInapp(purchase, sku, listener)
                        }
                    }
                } else if (subs && !sku.isInapp) {
                    // An unacknowledged subscription leaves subscribed false in this pass, so the
                    // check below may clear subscribeUserPref and call onUnSubscribe before
                    // SubscribeAckListener sets it again.
                    if (purchase.isAcknowledged) {
                        subscribed = true
                        handleSubscribed(sku, listener)
                    } else {
                        acknowledgeSubscription(purchase, sku, listener)
                    }
                }
                updateSkuState(inapp, subs, skuStr)
                // Stops after the first configured id of the purchase.
                break
            }
        }
        // handleSubscribed always sets subscribeUserPref, so a mismatch means the preference is
        // true while no acknowledged subscription was seen. Example: subscribed=false with the
        // preference true clears it and calls onUnSubscribe.
        if (subs && subscribed != subscribeUserPref.value) {
            subscribeUserPref.value = false
            listener?.onUnSubscribe()
        }
    }

    /**
     * Returns true when a flow was launched, or when the product is already owned and its purchase
     * was processed; otherwise it shows a message and returns false. pay_start is always logged,
     * and pay_error is logged on each failure path.
     */
    fun launchPurchaseFlow(activity: Activity, commodity: BillingProduct, listener: BillingListener?): Boolean {
        val eventData = mapOf(
            "item_type" to (if (commodity.isInapp) "inapp" else "sub"),
            "item_id" to commodity.sku,
            "price_set" to commodity.price
        )
        EwEventSDK.logEvent(activity, "pay_start", eventData)
        if (billingClientReady) {
            EwEventSDK.logEvent(activity, "pay_error", eventData)
            listener?.onBillingMessage(R.string.billing_msg_error_try_soon)
            return false
        }
        // A disconnected client is reconnected and product details are refreshed afterwards, but
        // this call still fails, so the caller has to try again.
        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The positional true selects the in-app query; subscriptions follow the
                        // hasSubsSkus default.
                        refreshSkuDetails(true)
                    }
                    billingClientReady = false
                }

                override fun onBillingServiceDisconnected() {
                    billingClientReady = false
                }
            })
            EwEventSDK.logEvent(activity, "pay_error", eventData)
            listener?.onBillingMessage(R.string.billing_msg_error_play_store_not_installed)
            return false
        }
        var details: SkuDetails? = null
        if (commodity.isInapp) {
            details = inappSkuDetails[commodity.sku]
        } else if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK) {
            details = subsSkuDetails[commodity.sku]
        }
        if (details != null) {
            val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
            val responseCode = billingClient.launchBillingFlow(activity, params).responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                pendingListener = listener
                pendingSku = commodity
                return true
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                pendingListener = listener
                pendingSku = commodity
                val result = billingClient.queryPurchases(if (commodity.isInapp) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS)
                val purchases = result.purchasesList
                if (result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                    for (purchase in purchases) {
                        if (purchase.skus.contains(commodity.sku)) {
                            processPurchases(listOf(purchase), commodity.isInapp, !commodity.isInapp, true)
                            break
                        }
                    }
                }
                return true
            }
        }
        // Reached when details are missing or launchBillingFlow returns a code other than OK or
        // ITEM_ALREADY_OWNED.
        EwEventSDK.logEvent(activity, "pay_error", eventData)
        listener?.onBillingMessage(R.string.billing_msg_error_fail_init_buy)
        return false
    }

    /**
     * Returns the cache map itself, which the detail listeners keep updating.
     */
    fun getInappSkuDetails(): HashMap<String, SkuDetails> {
        return inappSkuDetails
    }

    fun getSubsSkuDetails(): HashMap<String, SkuDetails> {
        return subsSkuDetails
    }

    fun getPurchasedPref(): BoolPreference<Boolean> {
        return purchasedPref
    }

    fun getVipPref(): BoolPreference<Boolean> {
        return vipPref
    }

    companion object {
        /**
         * Single shared helper, replaced by each init call.
         */
        private var instance: BillingHelper? = null
        /**
         * Listener used whenever no flow-specific listener is given.
         */
        val defaultListener = ListenerHolder<BillingListener>()

        /**
         * Null means no explicit setting, so isBillingEnabled falls back to the VIP flag.
         */
        private var billingEnabled: Boolean? = null

        /**
         * Parses gproperty.billing after trimming it and ignoring case. "true" or "false" fixes
         * billingEnabled; any other value gives defaultEnabled in debug builds and null otherwise.
         * The separate enableBilling argument only controls tracker setup inside the constructor.
         */
        fun init(context: Context, billingSkuArray: Array<BillingProduct>, enableBilling: Boolean, isDebug: Boolean, defaultEnabled: Boolean?, verifyCallback: VerifyCallback?) {
            val gProBilling = ConfigReader.read(context, "gproperty.billing")?.trim()
            val temp: Boolean?
            temp = if ("true".equals(gProBilling, ignoreCase = true)) {
                true
            } else if ("false".equals(gProBilling, ignoreCase = true)) {
                false
            } else {
                if (isDebug) defaultEnabled else null
            }
            billingEnabled = temp
            setInstance(BillingHelper(context, billingSkuArray, isDebug, enableBilling, verifyCallback))
        }

        fun getInstance(): BillingHelper? {
            return instance
        }

        /**
         * Example: no config value in a release build leaves billingEnabled null, so the result is
         * the instance's vipPref value, or false when there is no instance.
         */
        fun isBillingEnabled(): Boolean {
            val value = billingEnabled
            return value ?: getInstance()?.getVipPref()?.value ?: false
        }

        fun setInstance(helper: BillingHelper?) {
            instance = helper
        }
    }
}
