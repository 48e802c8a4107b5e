// Stand-in for Amazon Publisher Services (not served): the MRAID policies.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    /**
     * Only CUSTOM here; APS defines more policies.
     */
    CUSTOM
}
