// Stand-in for the Adjust SDK (not served): the install attribution.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
}
