// Stand-in for Adjust's OAID plugin (com.adjust.sdk:adjust-android-oaid, not served): whether the
// SDK may read the OAID.
package com.adjust.sdk.oaid;

public final class AdjustOaid {
    private static boolean readOaid;

    private AdjustOaid() {
    }

    public static void readOaid() {
        readOaid = true;
    }

    public static void doNotReadOaid() {
        readOaid = false;
    }
}
