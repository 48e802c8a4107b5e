// Stand-in for the AppLovin MAX SDK (not served): the configuration passed to the init listener.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
