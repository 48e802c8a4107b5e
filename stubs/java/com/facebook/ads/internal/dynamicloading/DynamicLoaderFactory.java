// Stand-in for the Facebook Audience Network SDK's loader (com.facebook.android:audience-network-sdk,
// not served): initialization only records the application context.
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;

public final class DynamicLoaderFactory {
    private static Context context;
    private static boolean mainProcess;

    private DynamicLoaderFactory() {
    }

    public static synchronized void initialize(Context appContext, Object settings, Object initListener, boolean isMainProcess) {
        context = appContext.getApplicationContext();
        mainProcess = isMainProcess;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
