/*
 * Shows a splash ad when the app comes back from the background: ON_STOP marks a show as pending
 * and starts a load once, and the next ON_RESUME shows the ad and clears the mark.
 */
package com.ixtafen.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core.AdsManager

/**
 * 热启动时展示开屏的观察者
 */
class HotSplashLifecycleObserver : LifecycleEventObserver {

    private var loadStarted = false
    private var shouldShowSplashAd = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                shouldShowSplashAd = true
                // loadStarted is never reset, so loadHotSplash runs only on the first stop seen by
                // this instance.
                if (!loadStarted) {
                    loadStarted = true
                    AdsManager.loadHotSplash()
                }
            }

            Lifecycle.Event.ON_RESUME -> {
                if (shouldShowSplashAd) {
                    AdsManager.showHotSplash()
                }
                shouldShowSplashAd = false
            }
            else -> {}
        }
    }
}
