// Stand-in for the AppLovin MAX SDK (not served): the ad formats.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN");

    private final String displayName;

    private MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Adaptive banner size in dp: the screen width, 50 high on phones and 90 on tablets. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        // AppLovin picks the adaptive height from the width rather than using a fixed 50 or 90.
        int width = activity.getResources().getConfiguration().screenWidthDp;
        return new AppLovinSdkUtils.Size(width, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
