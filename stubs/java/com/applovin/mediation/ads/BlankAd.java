// Stand-in for the AppLovin MAX SDK (not served): the blank ad every load returns, and the error
// that a show without a loaded ad reports.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

public final class BlankAd implements MaxAd {
    /** What the stand-in network pays per impression, in USD. */
    public static double impressionRevenue = 0;

    private final MaxAdFormat format;
    private final String adUnitId;
    private final double revenue = impressionRevenue;

    BlankAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        // Always AppLovin here; the SDK reports the network that served the ad.
        return "AppLovin";
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
