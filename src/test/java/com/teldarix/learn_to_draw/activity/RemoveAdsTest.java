package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixtafen.sdkx.SdkXKt;
import com.teldarix.learn_to_draw.bean.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import app.core.AdFlags;
import app.core.AdsManager;
import app.core.BillingHelper;
import app.core.GroupRepository;
import app.core.JsonResourceParser;
import app.core.PrefsHelper;
import app.core.PurchaseDialog;
import learn.to.draw.glow.princess.R;

/** Job 4: remove ads from the main screen. No store here; only the test feeds a purchase in. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Before
    public void startApp() {
        AdFlags.adsRemoved = false;
        if (SdkXKt.getSdkXComponent() == null) {
            // The authority is the package name plus .androidx-startup, the authority
            // InitializationProvider registers under.
            Robolectric.setupContentProvider(InitializationProvider.class, "learn.to.draw.glow.princess.androidx-startup");
        }
    }

    @After
    public void resetFlags() {
        AdFlags.adsRemoved = false;
    }

    /**
     * Starts the main screen and waits until its layout thread is done: unless ads are removed, that
     * thread's last step shows the banner, which is hidden first.
     */
    private static MainActivity startMain() throws Exception {
        // Hiding any banner left by an earlier activity makes the loop below wait for this start's
        // banner rather than count the old one as shown.
        AdsManager.INSTANCE.hideBanner();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop ends when ads are removed, when the banner is visible, or after 200 rounds of
        // about 20 ms each. Sleeping lets the layout thread move on, and idle runs what it posted
        // to the main looper.
        for (int i = 0; i < 200 && !AdFlags.adsRemoved && !isShown(banner()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The banner of the ads layer (it lives in the activity that first initialised the layer). */
    private static View banner() throws Exception {
        // bannerAd is a static field of AdsManager and stays null until a banner is created. Its
        // adView field holds the view that is shown.
        Field unit = AdsManager.class.getDeclaredField("bannerAd");
        unit.setAccessible(true);
        Object bannerAd = unit.get(null);
        if (bannerAd == null) return null;
        Field view = bannerAd.getClass().getDeclaredField("adView");
        view.setAccessible(true);
        return (View) view.get(bannerAd);
    }

    @Test
    public void noAdButtonOpensPurchaseDialogAndBuyEndsInBillingMessage() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.no_ad).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase instanceof PurchaseDialog && purchase.isShowing());

        // No store is connected, so the buy ends in an alert. Its AppCompat title is the message
        // that the Play Store is not installed.
        purchase.findViewById(R.id.purchase_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(com.ixtafen.billing.R.string.billing_msg_error_play_store_not_installed),
                title.getText().toString());
        // After the failure, billing stays off, ads stay on, and the no-ads button is still
        // offered.
        assertFalse(BillingHelper.Companion.isBillingEnabled());
        assertFalse(AdFlags.adsRemoved);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
    }

    @Test
    public void purchaseFedInRemovesAdsNowAndOnNextStart() throws Exception {
        MainActivity activity = startMain();
        View banner = banner();
        // The banner must be showing first, so that GONE afterwards shows it was the purchase that
        // hid it.
        assertTrue(isShown(banner));
        BillingHelper.Companion.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"remove_ads\",\"purchaseTime\":1,"
                        + "\"purchaseState\":0,\"purchaseToken\":\"token-7\",\"acknowledged\":true}", "")));

        // One purchase sets the VIP preference, hides the no-ads button and the banner, stores
        // noAD, and records the billing event as the last tracked event.
        assertTrue(BillingHelper.Companion.getInstance().getVipPref().getValue());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(PrefsHelper.getBoolean(activity, "noAD", false));
        assertEquals(activity.getString(R.string.adjust_billing), Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1));

        AdFlags.adsRemoved = false; // the next start begins with a fresh process
        MainActivity next = startMain();
        // At the next start, the stored purchase alone turns billing on and ads off.
        assertTrue(BillingHelper.Companion.isBillingEnabled());
        assertTrue(AdFlags.adsRemoved);
        assertEquals(View.INVISIBLE, next.findViewById(R.id.no_ad).getVisibility());

        GroupRepository.groups = JsonResourceParser.parseList(next, R.raw.resourse, Group.class); // as the splash does
        PaintingListActivity list = Robolectric.buildActivity(PaintingListActivity.class,
                new Intent().putExtra("pos", 0)).setup().get();
        RecyclerView paintings = list.findViewById(R.id.recyclerView);
        assertTrue(paintings.getChildCount() > 0);
        for (int i = 0; i < paintings.getChildCount(); i++) {
            View vip = paintings.getChildAt(i).findViewById(R.id.vip);
            // Rows without a vip view pass; every other row must show no badge.
            assertTrue(vip == null || vip.getVisibility() != View.VISIBLE);
        }
    }
}
