// Stand-in for the AppLovin MAX SDK (not served): a rewarded ad; the blank video plays to its end,
// so every show rewards the user before closing.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(MaxAdFormat.REWARDED, adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    void onShown(BlankAd ad) {
        // Every show rewards here; the SDK rewards only when the user watches long enough.
        if (getListener() instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) getListener()).onUserRewarded(ad, new MaxReward() {
                @Override
                public String getLabel() {
                    return "";
                }

                @Override
                public int getAmount() {
                    return 0;
                }
            });
        }
    }
}
