/*
 * Reads typed configuration values through a provider that is picked once at construction from a
 * mode and from which SDKs are available. Subclasses supply lookup, and every typed reader goes
 * through readValue. readValue passes the default as a string and returns the typed default for
 * STATIC values. For other values it converts with a stateless reader object, falling back to the
 * default if conversion throws. The companion holds the mode constants and a debug override source
 * that is consulted only when a debug flag was set at companion load.
 */
package app.core

import com.ixtafen.remote_config.EwAnalyticsSDK

internal abstract class ConfigReader(
    mode: Int
) {

    val provider: ConfigData
    val mode: Int

    val providerStatus: Int
        get() = provider.status

    /**
     * Receives the default already rendered as a string, for example readInt("k", 5) passes "5".
     */
    abstract fun lookup(key: String, defaultValue: String?): ConfigValue

    fun <T> readValue(
        key: String,
        defaultValue: T,
        reader: ResultSupplier<ConfigValue, T>
    ): T {
        val value = lookup(key, "$defaultValue")

        // Values whose source is STATIC skip conversion and yield the typed default as is; any
        // other source is converted by the reader.
        return when (value.source) {
            EwAnalyticsSDK.ValueSource.STATIC -> defaultValue
            else -> try {
                reader.invoke(value)
            } catch (e: Exception) {
                defaultValue
            }
        }
    }

    fun readBoolean(key: String, defaultValue: Boolean): Boolean {
        return readValue(key, defaultValue, BooleanReader)
    }

    fun readDouble(key: String, defaultValue: Double): Double {
        return readValue(key, defaultValue, DoubleReader)
    }

    fun readFloat(key: String, defaultValue: Float): Float {
        return readValue(key, defaultValue, FloatReader)
    }

    fun readInt(key: String, defaultValue: Int): Int {
        return readValue(key, defaultValue, IntReader)
    }

    fun readLong(key: String, defaultValue: Long): Long {
        return readValue(key, defaultValue, LongReader)
    }

    fun readString(key: String, defaultValue: String): String {
        return readValue(key, defaultValue, StringReader)
    }

    init {
        // A mode whose SDK is not available falls back to the empty provider
        this.mode = when (mode) {
            MODE_FIREBASE -> if (!SdkAvailability.isFirebaseEnabled()) MODE_EMPTY else MODE_FIREBASE
            MODE_UMENG -> if (!SdkAvailability.isUmengEnabled()) MODE_EMPTY else MODE_UMENG
            MODE_PREFERENCES -> if (!SdkAvailability.isYifanEnabled()) MODE_EMPTY else MODE_PREFERENCES
            else -> mode
        }

        // Chosen from the adjusted mode, so a disabled SDK mode gets EmptyConfigData; an unknown
        // value such as 0 is kept in mode unchanged and also gets EmptyConfigData.
        provider = when (this.mode) {
            MODE_FIREBASE -> DefaultConfigData()
            MODE_UMENG -> RemoteConfigProvider()
            MODE_PREFERENCES -> PreferencesConfigData()
            MODE_STATIC -> StaticConfigData()
            MODE_CACHED -> CachedConfigData()
            else -> EmptyConfigData()
        }
    }

    companion object DebugOverrideSource {
        const val MODE_FIREBASE = 1
        const val MODE_UMENG = 2
        const val MODE_PREFERENCES = 3
        const val MODE_STATIC = 4
        const val MODE_CACHED = 5
        const val MODE_EMPTY = 6

        const val KEY = "debug.ewanalytics.config"

        /**
         * Read once when the companion is initialized; later changes to the flag are not seen by
         * isDebugEnabled.
         */
        private val debugEnabled = DebugSettings.getFlag(KEY)

        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

        fun debugOverride(key: String): ConfigValue? {
            if (!isDebugEnabled()) {
                return null
            }

            // Per-key overrides sit under KEY plus a dot, so key "a" reads
            // "debug.ewanalytics.config.a"; a missing or blank entry yields null.
            val override = DebugSettings.getString("$KEY.$key") ?: return null
            if (override.isBlank()) {
                return null
            }
            // Tagged REMOTE, so if such a value reaches readValue it is converted rather than
            // replaced by the default.
            return RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, override)
        }
    }

    /**
     * Each reader object adapts one ConfigValue conversion to ResultSupplier so readValue can stay
     * generic over the result type.
     */
    private object BooleanReader : ResultSupplier<ConfigValue, Boolean> {
        override fun invoke(accessor: ConfigValue): Boolean {
            return accessor.asBoolean()
        }
    }


    private object DoubleReader : ResultSupplier<ConfigValue, Double> {
        override fun invoke(accessor: ConfigValue): Double {
            return accessor.asDouble()
        }
    }

    private object FloatReader : ResultSupplier<ConfigValue, Float> {
        override fun invoke(accessor: ConfigValue): Float {
            return accessor.asFloat()
        }
    }

    private object IntReader : ResultSupplier<ConfigValue, Int> {
        override fun invoke(accessor: ConfigValue): Int {
            return accessor.asInt()
        }
    }

    private object LongReader : ResultSupplier<ConfigValue, Long> {
        override fun invoke(accessor: ConfigValue): Long {
            return accessor.asLong()
        }
    }

    private object StringReader : ResultSupplier<ConfigValue, String> {
        override fun invoke(accessor: ConfigValue): String {
            return accessor.asString()
        }
    }
}
