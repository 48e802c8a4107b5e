// Stand-in for Umeng analytics (com.umeng.umsdk:common, not served): keeps the events and the
// page sessions it is given, for a test to read.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    /** One event: its id and its attributes (empty when none were given). */
    public static final class Event {
        public final String id;
        public final Map<String, Object> attributes;

        Event(String id, Map<String, Object> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private static String resumed;

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, Collections.emptyMap()));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        events.add(new Event(eventId, new HashMap<>(attributes)));
    }

    public static void onResume(Context context) {
        resumed = context.getClass().getName();
    }

    public static void onPause(Context context) {
        resumed = null;
    }

    /** The class of the context whose session is open, or null. */
    public static String getResumed() {
        return resumed;
    }
}
