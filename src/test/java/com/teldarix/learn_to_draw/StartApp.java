/*
 * Starts the app the way the platform would. It creates every content provider the manifest
 * declares, then launches the activity named by the package's launch intent. For 100 rounds it
 * advances the main looper and follows any activity the front screen starts. At the end it prints
 * the class of the screen in front. Each activity it builds is printed as it starts.
 */
package com.teldarix.learn_to_draw;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start here: launches the launcher activity that the manifest names, as Android would,
 * follows the screens that it opens, and reports which one is in front. Run with
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        startProviders(context);
        // This is null when the manifest has no launcher activity, and the assertion reports that
        // case.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names no launcher activity", intent);
        ActivityController<? extends Activity> front = launch(intent);
        // Each round gives 100 ms of looper time plus 20 ms of real sleep, so timers and
        // background threads can start the next screen. Only the current front activity is checked
        // for new starts.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Restoring the interrupt flag keeps the interrupt visible, and the loop simply goes
            // on.
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            Intent next = shadowOf(front.get()).getNextStartedActivity();
            if (next != null) {
                front = launch(next);
            }
        }
        System.out.println("Front screen: " + front.get().getClass().getName());
    }

    /** Android creates the manifest's content providers when the app starts (the SDK starts there). */
    @SuppressWarnings("unchecked")
    private static void startProviders(Context context) {
        try {
            for (ProviderInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // create(info) hands the provider its manifest entry, including the authority,
                // before its onCreate runs.
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            // The activity class comes from the intent's component. It is built with that intent
            // so it sees the extras, and setup() brings it to resumed.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Started: " + type.getName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
