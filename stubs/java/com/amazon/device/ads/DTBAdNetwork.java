// Stand-in for Amazon Publisher Services (not served): the mediation networks.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    /**
     * Only MAX here; the APS enum lists more networks.
     */
    MAX
}
