/*
 * Top-level holders whose setters are private, so only the two inject functions set them, and a
 * later call replaces the earlier component.
 */
package com.ixtafen.sdkx

/**
 * The components that the app's SDK start injects; null until then.
 */
var adsComponent: AdsComponent? = null
    private set
var sdkXComponent: SdkXComponent? = null
    private set

@InternalApi
fun injectAdsComponent(component: AdsComponent) {
    adsComponent = component
}

@InternalApi
fun injectSdkXComponent(component: SdkXComponent) {
    sdkXComponent = component
}
