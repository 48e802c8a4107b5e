// Stand-in for Adjust's IMEI plugin (com.adjust.sdk:adjust-android-imei, not served): whether the
// SDK may read the IMEI.
package com.adjust.sdk.imei;

public final class AdjustImei {
    private static boolean readImei;

    private AdjustImei() {
    }

    public static void readImei() {
        readImei = true;
    }

    public static void doNotReadImei() {
        readImei = false;
    }
}
