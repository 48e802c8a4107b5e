/*
 * Robolectric tests that start PaintingListActivity from an intent and check what its list shows
 * and what each tap opens. Before each test, loadGroups reloads the groups from the raw resource
 * into GroupRepository and turns off the launch prompt. The start helper builds the screen and
 * drains the main looper so the list is bound. The row helper counts only painting rows, so ad
 * rows never shift an index. AdFlags and MainActivity's svgMap are static and shared by every
 * test, so clearSavedWork resets them after each one.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.teldarix.learn_to_draw.bean.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.core.AdFlags;
import app.core.BillingHelper;
import app.core.BillingProduct;
import app.core.FakePlayStore;
import app.core.GroupRepository;
import app.core.JsonResourceParser;
import app.core.PrefsHelper;
import app.core.PurchaseDialog;
import app.core.SavedPaintingDialog;
import learn.to.draw.glow.princess.R;

/**
 * The tall screen lets the RecyclerView lay out every row of the first group, so getChildCount
 * sees all of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PaintingListActivityTest {

    @Before
    public void loadGroups() {
        // The list reads its paintings from the static GroupRepository.groups, so each test starts
        // from the same known data.
        GroupRepository.groups = JsonResourceParser.parseList(RuntimeEnvironment.getApplication(), R.raw.resourse, Group.class);
        // The launch prompt would otherwise be the latest dialog, and the tests that read
        // ShadowDialog.getLatestDialog would see it instead.
        AdFlags.showLaunchPrompt = false;
    }

    @After
    public void clearSavedWork() {
        // adsRemoved is static, so a value set in one test would carry into the next. Every test
        // starts with ads on.
        AdFlags.adsRemoved = false;
        // svgMap maps a painting name to its saved image paths. Clearing it stops saved work from
        // one test from changing the rows of later tests.
        ReflectionHelpers.setStaticField(MainActivity.class, "svgMap", null);
    }

    /**
     * pos picks the group, and the colorMode extra comes back in the intent that opens a painting.
     * setup runs the whole start lifecycle, and idle then runs the posted work that binds the
     * list.
     */
    private PaintingListActivity start(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingListActivity.class)
                .putExtra("colorMode", true).putExtra("pos", pos);
        PaintingListActivity activity = Robolectric.buildActivity(PaintingListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The list's row for a painting, ad rows skipped. */
    private static View row(PaintingListActivity activity, int painting) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The count is decremented only on rows that contain an img view. Example for painting
            // 1: the first painting row tests 1 == 0, which fails and leaves 0; the next painting
            // row matches. Ad rows in between are never counted.
            if (child.findViewById(R.id.img) != null && painting-- == 0) {
                return child;
            }
        }
        // Reached when fewer painting rows are laid out than the index asks for.
        throw new AssertionError("no such row");
    }

    @Test
    public void listsThePaintingsWithAdRowsAndRemembersTheColumns() {
        PaintingListActivity activity = start(0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Princess: crown, castle and the locked dress, an ad row after the second.
        assertEquals(4, list.getChildCount());
        // The free crown shows no lock badge; the locked dress, painting 2, does.
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.vip).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.vip).getVisibility());
        // The default layout is a single-column list.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // The toggle switches to two columns and stores false under linear_grid. Because
        // getBoolean is read with a default of true, only a stored false passes.
        activity.findViewById(R.id.layout_mode).performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertFalse(PrefsHelper.getBoolean(activity, "linear_grid", true));
        // A fresh activity reads the stored preference, so it opens in two columns.
        RecyclerView again = start(0).findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) again.getLayoutManager()).getSpanCount());
    }

    @Test
    public void lockedPaintingAsksToBuyAndAFreeOneOpens() {
        // BillingHelper is initialised before the screen starts, with MainActivity.BillingVip as
        // its only product.
        BillingHelper.Companion.init(RuntimeEnvironment.getApplication(), new BillingProduct[]{MainActivity.BillingVip},
                true, false, null, null);
        PaintingListActivity activity = start(0);
        row(activity, 2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        // A locked row shows the purchase dialog instead of opening the painting.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The third row of the list is the ad; the castle after it is painting 1.
        row(activity, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("svg/castle.svg", next.getStringExtra("resId"));
        assertEquals("castle", next.getStringExtra("resName"));
        assertTrue(next.getBooleanExtra("colorMode", false));
        // pos carries the group index given to start, not the painting's own index 1.
        assertEquals(0, next.getIntExtra("pos", -1));
    }

    @Test
    public void aPurchaseFromALockedPaintingUnlocksTheListAtOnce() throws Exception {
        BillingHelper.Companion.init(RuntimeEnvironment.getApplication(), new BillingProduct[]{MainActivity.BillingVip},
                true, false, null, null);
        BillingHelper billing = BillingHelper.Companion.getInstance();
        // The helper is connected to a fake store, and the remove_ads details are put in by hand
        // so the dialog has a price to show.
        new FakePlayStore().connect(billing);
        billing.getInappSkuDetails().put("remove_ads", new SkuDetails("{\"productId\":\"remove_ads\",\"type\":\"inapp\","
                + "\"price\":\"€2.49\",\"price_amount_micros\":2490000,\"price_currency_code\":\"EUR\"}"));
        PaintingListActivity activity = start(0);
        row(activity, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No sale price: the price shows once, with no struck-through copy.
        assertEquals("€2.49", ((TextView) dialog.findViewById(R.id.purchase_price)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.purchase_other_price).getVisibility());
        dialog.findViewById(R.id.purchase_buy).performClick();
        // The test delivers the store's answer itself: an OK result with an acknowledged
        // remove_ads purchase. The idle that follows runs whatever the purchase posted to the main
        // thread.
        billing.onPurchasesUpdated(FakePlayStore.result(BillingClient.BillingResponseCode.OK), Collections.singletonList(
                new Purchase("{\"orderId\":\"GPA.9\",\"productId\":\"remove_ads\",\"purchaseTime\":1,"
                        + "\"purchaseState\":0,\"purchaseToken\":\"token-9\",\"acknowledged\":true}", "")));
        shadowOf(Looper.getMainLooper()).idle();

        // The list that is already open drops the badge without a restart.
        assertEquals(View.INVISIBLE, row(activity, 2).findViewById(R.id.vip).getVisibility());
        // A new list also shows the dress unlocked, and tapping it opens the painting.
        PaintingListActivity again = start(0);
        assertEquals(View.INVISIBLE, row(again, 2).findViewById(R.id.vip).getVisibility());
        row(again, 2).performClick();
        assertEquals("svg/dress.svg", shadowOf(again).getNextStartedActivity().getStringExtra("resId"));
    }

    @Test
    public void savedWorkOffersToContinueOrStartOver() {
        // Both the free crown and the locked dress have saved work.
        HashMap<String, ArrayList<String>> saved = new HashMap<>();
        saved.put("crown", new ArrayList<>(Collections.singletonList("/data/images/1700000000000.png")));
        saved.put("dress", new ArrayList<>(Collections.singletonList("/data/images/1700000000001.png")));
        ReflectionHelpers.setStaticField(MainActivity.class, "svgMap", saved);
        PaintingListActivity activity = start(0);
        // A started painting shows no badge, locked or not.
        assertEquals(View.INVISIBLE, row(activity, 2).findViewById(R.id.vip).getVisibility());

        row(activity, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SavedPaintingDialog);
        dialog.findViewById(R.id.continue_).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The painting extra is the saved file's name without its folder or extension. For
        // example, /data/images/1700000000000.png becomes 1700000000000.
        assertEquals("1700000000000", next.getStringExtra("painting"));
        assertTrue(next.getBooleanExtra("colorMode", false));
        // Choosing an option closes the dialog.
        assertFalse(dialog.isShowing());

        row(activity, 0).performClick();
        // Starting over opens the SVG itself, with no painting extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.renew).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("svg/crown.svg", next.getStringExtra("resId"));
        assertNull(next.getStringExtra("painting"));
    }

    @Test
    public void launchPromptShowsOnTheFirstListOnly() {
        // Turned back on just for this test, overriding loadGroups.
        AdFlags.showLaunchPrompt = true;
        start(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.prompt_ok).performClick();
        assertFalse(prompt.isShowing());
        // The reset clears the latest dialog, so a null afterwards means the second start showed
        // no dialog at all.
        ShadowDialog.reset();
        start(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTapWhileTheListRebindsOpensNothing() {
        PaintingListActivity activity = start(0);
        // The row is taken before the list rebinds, so the click below lands on the old binding.
        View crown = row(activity, 0);
        activity.onActivityResult(292, Activity.RESULT_OK, null); // back from a painting: the list rebinds
        crown.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
