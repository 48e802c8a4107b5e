// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served): keeps the config, the
// tracked event tokens and whether the app is resumed, for a test to read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    /** Tokens of the tracked events, oldest first. */
    public static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    private static AdjustConfig config;
    private static boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        // Only records the token, unlike the Adjust SDK, which sends the event to its servers.
        trackedEvents.add(event.getEventToken());
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static boolean isEnabled() {
        return config != null;
    }

    public static boolean isResumed() {
        return resumed;
    }
}
