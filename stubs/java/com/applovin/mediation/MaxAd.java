// Stand-in for the AppLovin MAX SDK (not served): an ad that was loaded.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    /** Revenue of this impression in USD. */
    double getRevenue();
}
