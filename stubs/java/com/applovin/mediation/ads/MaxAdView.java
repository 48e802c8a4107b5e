// Stand-in for the AppLovin MAX SDK (not served): a banner view; a load fills it with a blank ad,
// which is displayed and paid for at once.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public void loadAd() {
        // Adds no content to the view and never refreshes, whatever the auto-refresh flag says;
        // the SDK renders the banner and reloads it on a timer while refreshing.
        handler.post(() -> {
            BlankAd ad = new BlankAd(MaxAdFormat.BANNER, adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
