// Stand-in for the AppLovin MAX SDK (not served): the settings given to AppLovinSdk.getInstance.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkSettings {
    private boolean exceptionHandlerEnabled = true;
    private boolean creativeDebuggerEnabled = true;

    public AppLovinSdkSettings(Context context) {
    }

    public void setExceptionHandlerEnabled(boolean enabled) {
        exceptionHandlerEnabled = enabled;
    }

    public boolean isExceptionHandlerEnabled() {
        return exceptionHandlerEnabled;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }
}
