// Stand-in for the YF data agent (com.fineboost.sdk.dataacqu, not served): reads the channel from
// the app's APP_STORE meta-data at init, and keeps the events and user properties it is given,
// for a test to read.
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YFDataAgent {
    /** One event: its name and its properties (empty when none were given). */
    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Object> userProperties = Collections.synchronizedMap(new HashMap<>());
    private static String channel;
    private static boolean logSwitch;

    private YFDataAgent() {
    }

    /** Reads the channel, then reports success on the main thread; without a channel it fails. */
    public static void init(Context context, AcquInitCallBack callBack) {
        String found = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) found = info.metaData.getString("APP_STORE");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        final String appStore = found;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appStore == null) {
                callBack.onInitFailed("APP_STORE meta-data missing");
            } else {
                channel = appStore;
                callBack.onInitSuccess();
            }
        });
    }

    public static String getChannel() {
        return channel;
    }

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void trackEvents(String name, Map<String, Object> properties) {
        events.add(new Event(name, properties == null ? Collections.emptyMap() : new HashMap<>(properties)));
    }

    public static void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!userProperties.containsKey(entry.getKey())) userProperties.put(entry.getKey(), entry.getValue());
        }
    }
}
