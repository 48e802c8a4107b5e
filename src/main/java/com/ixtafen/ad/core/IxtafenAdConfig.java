/*
 * Static holder for the application context and two switches. init must run before getUrl or
 * FileDownloader can find anything, and setTest chooses which meta-data key getUrl reads. The
 * answer comes through a callback even though it is computed synchronously.
 */
package com.ixtafen.ad.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.log.IxtafenLog;

/**
 * Where the in-house ad configs live. The address of a config is a setting: the application's
 * meta-data "ixtafen_ad_&lt;key&gt;_url" ("ixtafen_ad_&lt;key&gt;_test_url" in test mode). Without
 * one there is no remote config and the callers use their bundled copy.
 */
public class IxtafenAdConfig {
    @Nullable
    private static Context appContext;
    private static boolean test = false;

    public interface UrlCallback {
        void onCallback(@Nullable ValueInfo url);
    }

    public static void init(Context context) {
        // The application context is kept, not the one passed in, so an activity given here is not
        // held.
        appContext = context.getApplicationContext();
    }

    @Nullable
    public static Context getContext() {
        return appContext;
    }

    public static void setDebug(boolean debug) {
        IxtafenLog.setDebug(debug);
    }

    public static void setTest(boolean on) {
        test = on;
    }

    /**
     * Answers at once on the caller's thread: the configured address of the key, or null.
     */
    public static void getUrl(String key, UrlCallback callback) {
        String url = null;
        Bundle metaData = null;
        if (appContext != null) {
            try {
                metaData = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                IxtafenLog.logLibError("IxtafenAdConfig", "no application info", e);
            }
        }
        if (metaData != null) {
            // Example: key "splash" reads ixtafen_ad_splash_url, or ixtafen_ad_splash_test_url
            // after setTest(true).
            url = metaData.getString("ixtafen_ad_" + key + (test ? "_test_url" : "_url"));
        }
        // A missing, non-string or empty value all give null, the signal for callers to use their
        // bundled config.
        callback.onCallback(url == null || url.isEmpty() ? null : new ValueInfo(url));
    }
}
