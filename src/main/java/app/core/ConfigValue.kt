/*
 * Each source wraps its text in a concrete subclass. The typed readers convert value, and string
 * simply calls asString. The pending flag and replacement let a listener swap the value during a
 * lookup; resolveValue returns only that swap, and null when there is none.
 */
package app.core

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * One config value and where it came from. While pending is set, listeners see it and may put a
 * replacement in its place.
 */
abstract class ConfigValue {
    abstract var source: EwAnalyticsSDK.ValueSource
    abstract val value: String?
    var pending = false
    var replacement: ConfigValue? = null

    val string: String
        get() = asString()

    abstract fun asBoolean(): Boolean
    abstract fun asDouble(): Double
    abstract fun asFloat(): Float
    abstract fun asInt(): Int
    abstract fun asLong(): Long
    abstract fun asString(): String

    /** The value a listener put in place of this one, if any. */
    fun resolveValue(): ConfigValue? = replacement
}
