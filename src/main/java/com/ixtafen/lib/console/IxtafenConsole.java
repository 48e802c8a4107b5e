/*
 * Keeps registered switches by name in registration order. The map is static and guarded by the
 * class lock, so registrations from several threads are serialized.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.SwitchCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The debug console: libraries register their named switches here.
 */
public class IxtafenConsole {
    private static final Map<String, SwitchCallback> switches = new LinkedHashMap<>();

    /**
     * A second registration under the same name replaces the first.
     */
    public static synchronized void registerSwitch(String name, SwitchCallback callback) {
        switches.put(name, callback);
    }
}
