/*
 * Robolectric tests of BillingHelper's purchase handling. Each starts from setUp, which routes the
 * helper's default listener to a Recorder, initializes the helper with two products and takes its
 * instance. Purchases are fed straight into onPurchasesUpdated as Purchase objects built from
 * JSON. Outcomes are read from the recorded callback strings, the VIP preference and
 * isBillingEnabled. Where a connected store is needed, FakePlayStore is put in as the helper's
 * client, and withSettings gives init a context whose settings asset holds what the test needs.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import androidx.startup.InitializationProvider;


import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ixtafen.billing.R;
import com.ixtafen.sdkx.SdkXKt;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules BillingHelper rests on; purchases come only from the test's own calls. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private static final BillingProduct REMOVE_ADS = new BillingProduct("remove_ads", 1.99, false, true, false);
    /**
     * COINS differs from REMOVE_ADS only in its first flag; the first test shows coins offered for
     * consumption while remove_ads grants VIP.
     */
    private static final BillingProduct COINS = new BillingProduct("coins", 0.99, true, true, false);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder listener = new Recorder();
    private BillingHelper helper;

    @Before
    public void setUp() {
        BillingHelper.Companion.getDefaultListener().setListener(listener);
        BillingHelper.Companion.init(app, new BillingProduct[]{REMOVE_ADS, COINS}, true, false, null, null);
        helper = BillingHelper.Companion.getInstance();
    }

    static Purchase purchase(String sku, int state, boolean acknowledged) throws Exception {
        // The JSON carries only what the tests vary: the product, the purchase state and the
        // acknowledged flag. The token is token- plus the product, and the signature is empty.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"purchaseState\":"
                + state + ",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":" + acknowledged + "}", "");
    }

    private Activity startFlow() throws Exception {
        // The SkuDetails put into the helper's in-app map are what launchPurchaseFlow needs to
        // return true here.
        helper.getInappSkuDetails().put("remove_ads", new SkuDetails(
                "{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(helper.launchPurchaseFlow(activity, REMOVE_ADS, listener));
        return activity;
    }

    @Test
    public void consumableIsOfferedForConsumptionLastingProductMakesVip() throws Exception {
        // A coins purchase only reaches onConsume; Recorder answers false and the VIP preference
        // stays off.
        helper.onPurchasesUpdated(FakePlayStore.result(BillingResponseCode.OK),
                Arrays.asList(purchase("coins", 0, true)));
        assertEquals(Collections.singletonList("consume coins"), listener.calls);
        assertFalse(helper.getVipPref().getValue());

        // A lasting product reaches onPurchased and turns VIP on, which, with no billing setting,
        // also makes isBillingEnabled true.
        helper.onPurchasesUpdated(FakePlayStore.result(BillingResponseCode.OK),
                Arrays.asList(purchase("remove_ads", 0, true)));
        assertEquals(Arrays.asList("consume coins", "purchased remove_ads"), listener.calls);
        assertTrue(helper.getVipPref().getValue());
        assertTrue(BillingHelper.Companion.isBillingEnabled());
    }

    @Test
    public void withoutStoreBuyingShowsMessageAndBuysNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No store client is connected in this test, so the launch fails with the not-installed
        // message.
        assertFalse(helper.launchPurchaseFlow(activity, REMOVE_ADS, listener));
        assertEquals(Collections.singletonList("message " + R.string.billing_msg_error_play_store_not_installed), listener.calls);
        assertFalse(helper.getVipPref().getValue());
    }

    @Test
    public void pendingOrCancelledPurchaseShowsBuyFailAndGrantsNothing() throws Exception {
        if (SdkXKt.getSdkXComponent() == null) { // the app's start-up provider starts the SDK, which takes the events
            Robolectric.setupContentProvider(InitializationProvider.class, "learn.to.draw.glow.princess.androidx-startup");
        }
        new FakePlayStore().connect(helper);
        startFlow();
        // The billing library reads purchaseState 4 as pending, so nothing is granted and buy_fail
        // is shown.
        helper.onPurchasesUpdated(FakePlayStore.result(BillingResponseCode.OK),
                Arrays.asList(purchase("remove_ads", 4, false)));
        startFlow();
        // After a second flow, a cancel arrives with no purchase list and shows buy_fail again.
        helper.onPurchasesUpdated(FakePlayStore.result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(Arrays.asList("message " + R.string.billing_msg_error_buy_fail,
                "message " + R.string.billing_msg_error_buy_fail), listener.calls);
        assertFalse(helper.getVipPref().getValue());
        // The last recorded analytics event names the cancel and the product of the flow.
        MobclickAgent.Event cancel = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("pay_cancel", cancel.id);
        assertEquals("remove_ads", cancel.attributes.get("item_id"));
    }

    @Test
    public void alreadyOwnedRefreshesPurchases() throws Exception {
        FakePlayStore store = new FakePlayStore().connect(helper);
        store.owned.add(purchase("remove_ads", 0, true));
        // ITEM_ALREADY_OWNED makes the helper query the store once, and the owned remove_ads it
        // gets back is granted as a purchase.
        helper.onPurchasesUpdated(FakePlayStore.result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(1, store.purchaseQueries);
        assertEquals(Collections.singletonList("purchased remove_ads"), listener.calls);
        assertTrue(helper.getVipPref().getValue());
    }

    @Test
    public void gpropertyBillingDecidesIsBillingEnabled() throws Exception {
        assertFalse(BillingHelper.Companion.isBillingEnabled()); // absent: the VIP preference, not set
        // A space and upper case still read as true.
        BillingHelper.Companion.init(withSettings("gproperty.billing= TRUE\n"), new BillingProduct[]{REMOVE_ADS}, true, false, null, null);
        assertTrue(BillingHelper.Companion.isBillingEnabled());
        BillingHelper.Companion.getInstance().getVipPref().setValue(true);
        // An explicit false wins over the VIP preference just set to true.
        BillingHelper.Companion.init(withSettings("gproperty.billing=false\n"), new BillingProduct[]{REMOVE_ADS}, true, false, null, null);
        assertFalse(BillingHelper.Companion.isBillingEnabled());
        BillingHelper.Companion.init(app, new BillingProduct[]{REMOVE_ADS}, true, false, null, null);
        assertTrue(BillingHelper.Companion.isBillingEnabled()); // absent again: the VIP preference, now set
    }

    /** The app's context with its settings file replaced by text. */
    private Context withSettings(String text) throws Exception {
        // The temporary file is written as a zip holding only assets/sdkx.properties, a package an
        // AssetManager can add.
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/sdkx.properties"));
            zip.write(text.getBytes("UTF-8"));
        }
        // AssetManager's constructor and addAssetPath are reached by reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Everything but getAssets passes through to the app, so only the settings file differs.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /**
     * Logs each callback as its name and product, in call order; onConsume answers false.
     */
    static class Recorder implements BillingListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onPurchased(BillingProduct product) { calls.add("purchased " + product.getSku()); }
        @Override public void onBillingMessage(int code) { calls.add("message " + code); }
        @Override public boolean onConsume(BillingProduct product) { calls.add("consume " + product.getSku()); return false; }
        @Override public void onPurchase(BillingProduct product) { calls.add("purchase " + product.getSku()); }
        @Override public void onSubscribe(BillingProduct product) { calls.add("subscribe " + product.getSku()); }
        @Override public void onUnSubscribe() { calls.add("unsubscribe"); }
        @Override public void onConsumeConfirm(BillingProduct product) { calls.add("consumed " + product.getSku()); }
    }
}
