package com.ixtafen.remote_config

import android.app.Activity
import app.core.ConfigListener
import com.ixtafen.event.EwEventSDK

object EwAnalyticsSDK {

    private var trackingEnabled = true
    /**
     * When false, lifecycle calls are not forwarded and resolveEvent always returns null.
     */
    var forwardEvents: Boolean = true

    /**
     *
     * 获取事件ID映射, 当启用本SDK的事件转发时, 应该根据此方法获取对应的事件映射.
     *
     * @param name 传入事件名
     * @return 返回映射的事件名; 当没有启用事件转发时, 总是返回空
     */
    @JvmStatic
    fun resolveEvent(name: String): String? = computeIfEnabled(null) { EwEventSDK.mapEventName(name) }

    var configListener: ConfigListener? = null

    /** 事件上传平台枚举 */
    enum class AnalyticsPlatform {
        FIREBASE,
        UMENG,
        YIFAN
    }

    /** 远程配置服务枚举 */
    enum class RemoteSource {
        FIREBASE,
        UMENG,
        YIFAN,
        CONFIG_JSON_notSupportYet,
        CUSTOM
    }

    /**
     * 值来源枚举, 用以表示值来自哪里
     *
     */
    enum class ValueSource {
        STATIC, LOCAL, REMOTE
    }

    @JvmStatic
    fun onCreate(activity: Activity) {
        if (forwardEvents) EwEventSDK.onCreate(activity)
    }

    @JvmStatic
    fun onDestroy(activity: Activity) {
        if (forwardEvents) EwEventSDK.onDestroy(activity)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        if (forwardEvents) EwEventSDK.onPause(activity)
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        if (forwardEvents) EwEventSDK.onResume(activity)
    }

    /**
     * Returns disabledValue without calling compute when forwarding is off. For example,
     * resolveEvent("x") gives null and EwEventSDK is never called.
     */
    fun <T> computeIfEnabled(disabledValue: T, compute: () -> T): T {
        return if (forwardEvents) compute() else disabledValue
    }
}
