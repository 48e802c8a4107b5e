/*
 * Front for remote configuration. Each RemoteSource entry maps one analytics remote source to a
 * numeric code. Entries read values through a proxy, which uses a ConfigValueResolver built from
 * that code until createImpInstance installs a RemoteConfig. Listeners registered on an entry are
 * handed to that RemoteConfig. The object also holds the global config listener, source and
 * online-parameter provider, plus the current source taken from SdkAvailability.
 */
package com.ixtafen.config

import android.app.Application
import com.ixtafen.remote_config.EwAnalyticsSDK
import app.core.ConfigListener
import app.core.ConfigReader
import app.core.ConfigSource
import app.core.ConfigValue
import app.core.ConfigValueResolver
import app.core.ListenerRegistry
import app.core.OnlineParamProvider
import app.core.ParamsLoadedListener
import app.core.RemoteConfig
import app.core.SdkAvailability

/**
 * 远程配置的对接类，请勿直接对接远程配置，通过此类执行远程配置的操作。
 */
object EwConfigSDK {

    enum class RemoteSource(remoteSource: EwAnalyticsSDK.RemoteSource) {
        FIREBASE(EwAnalyticsSDK.RemoteSource.FIREBASE), UMENG(EwAnalyticsSDK.RemoteSource.UMENG),
        YIFAN(EwAnalyticsSDK.RemoteSource.YIFAN),
        IXTAFEN(EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet),
        CUSTOM(EwAnalyticsSDK.RemoteSource.CUSTOM);

        /**
         * Exhaustive when over the analytics enum: FIREBASE is 1, UMENG 2, YIFAN 3, CUSTOM 4, and
         * CONFIG_JSON_notSupportYet, which IXTAFEN maps to, is 5.
         */
        private val code = when(remoteSource) {
            EwAnalyticsSDK.RemoteSource.FIREBASE -> 1
            EwAnalyticsSDK.RemoteSource.UMENG -> 2
            EwAnalyticsSDK.RemoteSource.YIFAN -> 3
            EwAnalyticsSDK.RemoteSource.CUSTOM -> 4
            EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet -> 5
        }

        private val paramLoadedListeners = ListenerRegistry<ParamsLoadedListener>()

        private val defaultImp = ConfigValueResolver(code)

        private var imp: ConfigReader? = null

        /**
         * Replaces any earlier reader; until this is called, every read falls back to defaultImp.
         */
        fun createImpInstance(application: Application) {
            imp = RemoteConfig(application, this, paramLoadedListeners)
        }

        /**
         * Resolved on each access, so reads switch to the remote reader as soon as
         * createImpInstance sets it.
         */
        internal val proxy: ConfigReader
            get() = imp ?: defaultImp

        /**
         * 获取参数状态
         */
        fun loadState(): Int {
            return proxy.providerStatus
        }

        /**
         * 增加会话参数完成拉取的回调，但不代表一定会完成
         */
        fun addOnParamsLoadedListener(listener: ParamsLoadedListener) {
            paramLoadedListeners.add(listener)
        }

        /**
         * 移除会话参数完成拉取的回调
         */
        fun removeOnParamsLoadedListener(listener: ParamsLoadedListener) {
            paramLoadedListeners.remove(listener)
        }

        fun getStringValue(key: String, default: String = ""): String {
            return proxy.readString(key, default)
        }

        fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
            return proxy.readBoolean(key, defaultValue)
        }

        fun getLongValue(key: String, defaultValue: Long = 0): Long {
            return proxy.readLong(key, defaultValue)
        }

        fun getIntValue(key: String, defaultValue: Int = 0): Int {
            return proxy.readInt(key, defaultValue)
        }

        fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
            return proxy.readDouble(key, defaultValue)
        }

        fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
            return proxy.readFloat(key, defaultValue)
        }

        fun get(key: String): ConfigValue = proxy.lookup(key, null)

        fun getOnlineParam(key: String): String? {
            val value = get(key)
            // Returns the value only when the lookup reports it came from REMOTE; any other source
            // gives null.
            return if (value.source == EwAnalyticsSDK.ValueSource.REMOTE) value.value else null
        }

        fun isSupport(): Boolean {
            // Compares the reader's mode with this entry's code; for example, IXTAFEN (code 5) is
            // supported only when the reader reports mode 5.
            return proxy.mode == code
        }
    }

    private val FIREBASE_SOURCE = RemoteSource.FIREBASE
    private val CUSTOM_SOURCE = RemoteSource.CUSTOM
    private val UMENG_SOURCE = RemoteSource.UMENG
    @JvmStatic
    val umengSource
        get() = UMENG_SOURCE
    private val IXTAFEN_SOURCE = RemoteSource.IXTAFEN
    private val YIFAN_SOURCE = RemoteSource.YIFAN

    @JvmStatic
    var configListener: ConfigListener? = null
    @JvmStatic
    var configSource: ConfigSource? = null
    @JvmStatic
    var onlineParamProvider: OnlineParamProvider? = null

    /**
     * Read once, when the object is first initialized; the private setter allows changes only
     * inside EwConfigSDK.
     */
    var currentSource = SdkAvailability.getRemoteSource()
        private set
}
