/*
 * Tests the main screen: its buttons and settings items, the two-press back exit and the loading
 * of the saved-works map. setUp installs, for each test, a SecurityManager whose checkExit throws
 * ExitCalled, so MainActivity's System.exit unwinds into the test instead of ending the JVM.
 * tearDown removes it again. Each test builds its own MainActivity into the shared field that
 * click uses.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.core.SettingsDialog;
import learn.to.draw.glow.princess.R;

/** Job 3: the main screen's buttons, back to exit, and the saved-works map it loads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    /** MainActivity ends the process with System.exit; here that call throws instead. */
    private static class ExitCalled extends SecurityException {}

    @Before
    @SuppressWarnings("removal")
    public void setUp() {
        // The empty checkPermission overrides allow every other operation, so only exiting is
        // affected.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) { throw new ExitCalled(); }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        System.setSecurityManager(null);
    }

    /**
     * Returns the intent the button started, or null if it started none.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreensAndDialogs() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent learn = click(R.id.learn);
        assertEquals(GroupsActivity.class.getName(), learn.getComponent().getClassName());
        assertFalse(learn.getBooleanExtra("colorMode", true));
        Intent color = click(R.id.color);
        assertEquals(GroupsActivity.class.getName(), color.getComponent().getClassName());
        assertTrue(color.getBooleanExtra("colorMode", false));
        assertEquals(WorksActivity.class.getName(), click(R.id.my_work).getComponent().getClassName());

        // Each settings item closes the dialog and starts its page. The loop reopens the dialog
        // every round for that reason.
        int[] items = {R.id.policy, R.id.terms};
        Class<?>[] pages = {PolicyActivity.class, TermsActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.setting).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof SettingsDialog);
            dialog.findViewById(items[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backOnceShowsToastTwiceWithinTwoSecondsExits() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        try {
            // The second press comes well inside two seconds. It finishes the activity and then
            // calls System.exit, which throws ExitCalled here. isFinishing being true in the catch
            // shows that finish ran first.
            main.onBackPressed();
            // This line runs only if onBackPressed returned without exiting.
            throw new AssertionError("the second press did not exit");
        } catch (ExitCalled expected) {
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void savedWorksMapIsLoadedAfterFirstLayout() throws Exception {
        // svg_map is a serialized HashMap from work name to image paths. It is written before the
        // activity is built, so the load finds it.
        File filesDir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        HashMap<String, ArrayList<String>> saved = new HashMap<>();
        saved.put("cat", new ArrayList<>(Arrays.asList("/images/cat_1.png")));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(filesDir, "svg_map")))) {
            out.writeObject(saved);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map is loaded only after the first layout, so the test polls with both looper time
        // and real sleep, for up to 50 rounds.
        for (int i = 0; i < 50 && !saved.equals(MainActivity.getSvgMap()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(saved, MainActivity.getSvgMap());
    }

    @Test
    public void withAdsOnTheFirstLayoutShowsTheNoAdButtonOnTheMainThread() throws Exception {
        // An exception thrown on any thread reaches the default handler. Recording it there lets
        // the test fail with that exception instead of missing it.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
            View noAd = controller.get().findViewById(R.id.no_ad);
            // The button is forced to INVISIBLE after create, so only the later first-layout work
            // can make it visible again.
            noAd.setVisibility(View.INVISIBLE);
            controller.start().resume().visible();
            // Polling stops when a crash is recorded, when the button becomes visible, or after 50
            // rounds.
            for (int i = 0; i < 50 && crash[0] == null && noAd.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // The crash is checked before the visibility, so a recorded exception is reported as
            // the cause.
            assertNull(crash[0]);
            assertEquals(View.VISIBLE, noAd.getVisibility());
        } finally {
            // The handler is JVM-wide, so it is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
