/*
 * Entry points called from Java. logEvent maps the name, then sends the event once to each end
 * point in list order. Of the lifecycle hooks, resume and pause go to MobclickAgent, while create
 * and destroy do nothing.
 */
package com.ixtafen.event

import android.app.Activity
import android.content.Context
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkXComponent
import com.umeng.analytics.MobclickAgent

/**
 * 事件SDK: hands each event on to the end points of the injected SdkX component that take named
 * events (Adjust takes event tokens, not names, so it is left out). Before the SDK has started
 * there is no component and events are dropped.
 */
object EwEventSDK {

    private val endPoints = listOf(EventEndPoint.FIREBASE, EventEndPoint.UMENG, EventEndPoint.YF)

    /**
     * Events are sent under their mapped name.
     */
    @JvmStatic
    fun logEvent(context: Context, name: String, params: Map<String, Any?>?) {
        // A null mapped name drops the event before any end point is reached; the current mapping
        // never returns null.
        val event = mapEventName(name) ?: return
        val component = sdkXComponent ?: return
        // params may be null and is passed on unchanged to every end point.
        endPoints.forEach { component.trackEvent(it, event, params) }
    }

    /**
     * 事件名映射: no mapping is configured, so every name maps to itself.
     */
    @JvmStatic
    fun mapEventName(name: String): String? = name

    @JvmStatic
    fun onCreate(activity: Activity) {}

    @JvmStatic
    fun onResume(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    @JvmStatic
    fun onDestroy(activity: Activity) {}
}
