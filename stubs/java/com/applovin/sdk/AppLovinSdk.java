// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): one SDK instance that
// initializes on the main thread and hands out blank ads (see com.applovin.mediation.ads).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings;
    private String mediationProvider;
    private boolean initialized;

    private AppLovinSdk(AppLovinSdkSettings settings, Context context) {
        this.settings = settings;
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(settings, context);
        }
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(new AppLovinSdkSettings(context), context);
    }

    /** Initializes the SDK; the listener is called on the main thread once it is ready. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        // Initialization always succeeds on the next main-loop turn with no network call, unlike
        // the SDK, which contacts AppLovin's servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** The stand-in has no debugger screen: it logs the SDK's state. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger: provider=" + mediationProvider + " initialized=" + initialized
                + " package=" + context.getPackageName());
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
