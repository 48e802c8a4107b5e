/*
 * Shows the splash ad on ON_RESUME whenever the shared flag is set. The flag starts true, so the
 * first resume shows the ad unless setShouldShowSplashAd(false) was called first; ON_STOP sets the
 * flag again and each resume clears it.
 */
package com.ixtafen.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.AdType
import app.core.AdsManager

/**
 * 冷启动时展示开屏的观察者
 */
class SplashLifecycleObserver : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> shouldShowSplashAd = true

            Lifecycle.Event.ON_RESUME -> {
                if (shouldShowSplashAd) {
                    AdsManager.showAd(AdType.SPLASH)
                }
                shouldShowSplashAd = false
            }
            else -> {}
        }
    }

    companion object {
        /**
         * 手动设置是否展示开屏
         *
         * 默认值为true，即展示开屏
         *
         * @param value true为展示 false为不展示
         */
        fun setShouldShowSplashAd(value: Boolean) {
            shouldShowSplashAd = value
        }

        /**
         * Held in the companion object, so every observer instance and setShouldShowSplashAd share
         * one flag.
         */
        private var shouldShowSplashAd = true
    }
}
