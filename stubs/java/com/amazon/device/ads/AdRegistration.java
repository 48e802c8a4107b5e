// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): the registration
// of the app with the Amazon bidder, kept in static state.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    private static boolean testing;
    private static boolean logging;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions = new String[0];
    private static MRAIDPolicy mraidPolicy;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The context is ignored here, while Amazon's SDK uses it to initialize.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static String getAppKey() {
        return instance == null ? null : instance.appKey;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static boolean isTestMode() {
        return testing;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions.clone();
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
