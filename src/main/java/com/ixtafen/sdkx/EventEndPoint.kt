/*
 * The four destinations that trackEvent and setUserProperty can name for one call.
 */
package com.ixtafen.sdkx

/**
 * 事件上报端点
 */
enum class EventEndPoint {
    YF,
    FIREBASE,
    UMENG,
    ADJUST
}
