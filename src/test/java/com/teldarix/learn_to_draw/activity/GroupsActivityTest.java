/*
 * Tests the group list screen. Color on the main screen opens it in colour mode, it lists every
 * group from the raw resource, and the tapped row opens the painting list with its position. It
 * also tests when opening the screen shows an interstitial ad. loadGroups fills the static
 * GroupRepository before each test, so the screen has groups to show. The ad test sets the shared
 * AdFlags statics. It reads lastInterstitialTime and Adjust.trackedEvents to tell whether an ad
 * was shown.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.ixtafen.ads.UtilsKt;
import com.ixtafen.sdkx.AdType;
import com.teldarix.learn_to_draw.bean.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AdFlags;
import app.core.AdsManager;
import app.core.GroupRepository;
import app.core.JsonResourceParser;
import learn.to.draw.glow.princess.R;

/**
 * The qualifier fixes a 360×800 dp screen, so all three rows fit when the list is laid out below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GroupsActivityTest {

    @Before
    public void loadGroups() {
        GroupRepository.groups = JsonResourceParser.parseList(RuntimeEnvironment.getApplication(), R.raw.resourse, Group.class);
        // English names make the row labels comparable to the fixed strings asserted below.
        GroupRepository.useEnglishName = true;
    }

    @Test
    public void listsEveryGroupAndOpensTheTappedOne() {
        // Color on the main screen opens the list in color mode.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.color).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, start).setup().get();
        assertEquals("COLOR", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out by hand at 360×800 makes the RecyclerView create its rows.
        // Without a layout pass getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 360, 800);
        assertEquals(3, list.getChildCount());
        String[] names = {"PRINCESS", "ANIMALS", "NIGHT SKY"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }

        // Row 1 is "ANIMALS". The started intent carries pos 1 and keeps colour mode from the
        // incoming intent.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintingListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("colorMode", false));
        assertEquals(1, next.getIntExtra("pos", -1));

        activity.findViewById(R.id.home).performClick();
        assertTrue(activity.isFinishing());
    }

    private GroupsActivity open() {
        return Robolectric.buildActivity(GroupsActivity.class).setup().get();
    }

    @Test
    public void interstitialOnlyWithAdsOnReadyAndThirtySecondsAfterTheLast() {
        // The ad config and AdsManager are started on a plain host activity before any list is
        // opened. Idling the looper lets an interstitial load, and hasAd confirms that it did.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UtilsKt.loadConfig(host);
        AdsManager.INSTANCE.initialize(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsManager.INSTANCE.hasAd(AdType.INTERSTITIAL));
        // Only events from this test's opens should be counted.
        Adjust.trackedEvents.clear();

        // A last ad 20 s ago is still inside the 30 s gap, so the open shows nothing and the time
        // stays unchanged.
        long recent = System.currentTimeMillis() - 20_000;
        AdFlags.lastInterstitialTime = recent;
        open();
        assertEquals(recent, AdFlags.lastInterstitialTime);

        // With ads removed, no ad is shown even though a time of 0 leaves no gap. The flag is
        // reset in finally so a failure cannot leak it into other tests.
        AdFlags.adsRemoved = true;
        AdFlags.lastInterstitialTime = 0;
        try {
            open();
        } finally {
            AdFlags.adsRemoved = false;
        }
        assertEquals(0, AdFlags.lastInterstitialTime);
        assertTrue(Adjust.trackedEvents.isEmpty());

        // With no gap and ads on, an ad is shown. The time is stamped with now and one
        // "interstitial" event is tracked.
        open();
        assertTrue(AdFlags.lastInterstitialTime > recent);
        assertEquals("interstitial", Adjust.trackedEvents.get(0));
        // The 30 s gap now holds the next screen back.
        long shown = AdFlags.lastInterstitialTime;
        // This open falls within 30 s of that stamp, so neither the time nor the event count
        // changes.
        open();
        assertEquals(shown, AdFlags.lastInterstitialTime);
        assertFalse(Adjust.trackedEvents.size() > 1);
    }
}
