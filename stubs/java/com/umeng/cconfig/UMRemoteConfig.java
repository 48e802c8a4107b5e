// Stand-in for Umeng remote config (com.umeng.cconfig), which is not served. The values the console
// publishes are fetched when a listener is set and made active by activeFetchConfig.
package com.umeng.cconfig;

import android.content.Context;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;

    private final Map<String, String> published = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private RemoteConfigSettings settings;
    private OnConfigStatusChangedListener listener;
    private Context context;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) instance = new UMRemoteConfig();
        return instance;
    }

    /** The console's side: publishes a value that the next fetch brings to the device. */
    public synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Sets the listener and fetches; the listener hears of a completed fetch. */
    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
        synchronized (this) {
            fetched.clear();
            fetched.putAll(published);
        }
        if (context != null && listener != null) listener.onFetchComplete();
    }

    public void activeFetchConfig() {
        synchronized (this) {
            active.clear();
            active.putAll(fetched);
        }
        if (listener != null) listener.onActiveComplete();
    }

    /** The active value, or null when the key has none. */
    public synchronized String getConfigValue(String key) {
        return active.get(key);
    }
}
