/*
 * Tests that SplashActivity, opened by the manifest's launcher intent, loads the groups, sets the
 * language and pack flags, and then opens MainActivity and finishes. launch drives the splash
 * through its lifecycle and polls until it starts the next screen. The default Locale and
 * AdFlags.contentVersion are global and changed by the tests, so restore puts them back after each
 * one. The last test delivers a late message after the splash is destroyed and checks that nothing
 * opens.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

import app.core.AdFlags;
import app.core.GroupRepository;
import app.core.PrefsHelper;

/** Job 1: the launch screen loads the groups and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        // contentVersion is static. The tests set it to 13 or 14, and it is put back to 14
        // afterwards.
        AdFlags.contentVersion = 14;
    }

    /** Launches the manifest's launcher activity and waits for the screen it opens. */
    private static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        assertNotNull(launcher);
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcher).create().start().resume();
        Activity splash = controller.get();
        // Back during loading is ignored, so the splash must not be finishing.
        splash.onBackPressed();
        assertFalse("back is ignored", splash.isFinishing());
        controller.visible();
        // Each round moves the main looper's clock on by 100 ms so delayed messages fire, then
        // sleeps so background loading can progress. This gives up after 100 rounds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertTrue(splash.isFinishing());
                return next;
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("the main screen never opened");
    }

    @Test
    public void englishLocaleOpensMainWithEnglishNames() {
        Locale.setDefault(Locale.US);
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The resource has three groups, and the second one's English name is Animals.
        assertEquals(3, GroupRepository.getGroups().size());
        assertEquals("Animals", GroupRepository.getGroups().get(1).getName());
        assertTrue(GroupRepository.useEnglishName);
    }

    @Test
    public void chineseLocalesPickSimplifiedOrTraditional() {
        // Hong Kong Chinese selects traditional names, which getName_HK returns; simplified
        // Chinese below selects neither English nor traditional.
        Locale.setDefault(new Locale("zh", "HK"));
        launch();
        assertFalse(GroupRepository.useEnglishName);
        assertTrue(GroupRepository.useTraditionalChinese);
        assertEquals("動物", GroupRepository.getGroups().get(1).getName_HK());

        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        launch();
        assertFalse(GroupRepository.useEnglishName);
        assertFalse(GroupRepository.useTraditionalChinese);
    }

    @Test
    public void fifthPackKeyCountsFromContentVersion14() {
        Context context = RuntimeEnvironment.getApplication();
        // Worked cases: with only the crazy_animal key, version 13 leaves the pack locked and
        // version 14 unlocks it. With only the seaworld key, version 13 already unlocks it.
        PrefsHelper.putBoolean(context, "unlock_crazy_animal", true);
        AdFlags.contentVersion = 13;
        launch();
        assertFalse(AdFlags.packUnlocked);

        AdFlags.contentVersion = 14;
        launch();
        assertTrue(AdFlags.packUnlocked);

        PrefsHelper.putBoolean(context, "unlock_crazy_animal", false);
        PrefsHelper.putBoolean(context, "unlock_seaworld", true);
        AdFlags.contentVersion = 13;
        launch();
        assertTrue(AdFlags.packUnlocked);
    }

    @Test
    public void aMessageThatComesAfterTheSplashIsGoneOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        // Only create has run, so the loop waits for the loaded flag and never reaches the later
        // lifecycle steps.
        for (int i = 0; i < 100 && !splash.loaded; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(splash.loaded); // one of the two messages is in
        controller.pause().stop().destroy();
        splash.handler.sendEmptyMessage(0); // the other one comes late
        shadowOf(Looper.getMainLooper()).idle();
        // Because the splash is gone, the late message must not start the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
