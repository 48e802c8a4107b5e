/*
 * The four ad kinds, told apart only by their constant names.
 */
package com.ixtafen.sdkx

/**
 * 广告类型
 */
enum class AdType {
    VIDEO,
    INTERSTITIAL,
    BANNER,
    SPLASH
}
