/*
 * Replaces a BillingHelper's client with a BillingClient whose answers the test controls. connect
 * writes itself into the helper's private billingClient field. After that the helper sees a ready,
 * connected client that supports every feature, launchBillingFlow returns launchResponse, and
 * queryPurchases counts the call and lists owned. Acknowledge, consume and every asynchronous
 * query do nothing, so their listeners never hear back.
 */
package app.core;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-only store put in place of a BillingHelper's client: it is connected, answers a purchase
 * flow with the code a test sets and lists the purchases a test puts in. It never buys anything.
 */
public class FakePlayStore extends BillingClient {
    /**
     * OK unless a test changes it.
     */
    int launchResponse = BillingResponseCode.OK;
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Number of queryPurchases calls, which tests compare to check that a refresh happened.
     */
    int purchaseQueries;

    public static BillingResult result(int code) {
        // Only the response code is set.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public FakePlayStore connect(BillingHelper helper) throws Exception {
        // Reflection replaces whatever client the helper had, and startConnection is never called
        // on this one; connect returns the store so a test can keep it.
        Field client = BillingHelper.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(helper, this);
        return this;
    }

    @Override public boolean isReady() { return true; }
    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
    @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return result(launchResponse); }

    @Override
    public Purchase.PurchasesResult queryPurchases(String type) {
        purchaseQueries++;
        // A copy, so owned can change afterwards without altering a result already handed out.
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
    @Override public void endConnection() { }
    @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
    /**
     * No connection callback is ever sent, since the client already reports itself connected.
     */
    @Override public void startConnection(BillingClientStateListener listener) { }
}
