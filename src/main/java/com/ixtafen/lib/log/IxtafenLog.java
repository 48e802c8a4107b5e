/*
 * setDebug flips a volatile flag that logLibInfo checks on each call, so a change made on one
 * thread is seen by loggers on others.
 */
package com.ixtafen.lib.log;

import android.util.Log;

/**
 * Logs of the in-house libraries. Info lines appear only while debug is on; errors always.
 */
public class IxtafenLog {
    private static volatile boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void logLibInfo(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void logLibError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
