// Stand-in for the AppLovin MAX SDK (not served): what the full-screen formats share. A load gives
// a blank ad on the main thread; a show displays it, pays its revenue and closes it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public abstract class FullscreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAdFormat format;
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private BlankAd loaded;

    FullscreenAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        // Always succeeds, on the next main-loop turn; the SDK may call onAdLoadFailed instead.
        handler.post(() -> {
            loaded = new BlankAd(format, adUnitId);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final BlankAd ad = loaded;
        loaded = null;
        if (ad == null) {
            if (listener != null) listener.onAdDisplayFailed(new BlankAd(format, adUnitId), BlankAd.error(-24, "No ad is ready"));
            return;
        }
        // Display, revenue and close all run in one turn; in the SDK the ad stays up until the
        // user closes it.
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    /** Called between display and close, for what a format adds (the reward). */
    void onShown(BlankAd ad) {
    }

    MaxAdListener getListener() {
        return listener;
    }

    public void destroy() {
        loaded = null;
        listener = null;
        revenueListener = null;
    }
}
