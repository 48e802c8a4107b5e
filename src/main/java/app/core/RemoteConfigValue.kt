package app.core

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * Holds either one fixed string or an ordered list of condition and value pairs; the fixed string
 * wins when both are set.
 */
internal class RemoteConfigValue(
    override var source: EwAnalyticsSDK.ValueSource,
    value: String?,
    values: ArrayList<Pair<String, Condition>>?,
    fallbackValue: String?
) : ConfigValue() {
    // The string that's used for all type conversions.
    override val value: String?

    // Candidate values, each paired with the condition under which it applies.
    private val values: ArrayList<Pair<String, Condition>>?

    /**
     * Creates an instance of RemoteConfigValue which is re-evaluatable according to filters.
     *
     * @param values        Contains a list of filters and values.
     */
    constructor(source: EwAnalyticsSDK.ValueSource, values: ArrayList<Pair<String, Condition>>) : this(
        source,
        null,
        values,
        null
    )

    constructor(source: EwAnalyticsSDK.ValueSource, value: String?) : this(source, value, null, null)

    /**
     * Uses [Boolean.parseBoolean] to retrieve a boolean representation of this value:
     * "true" in any capitalization yields true, every other string yields false.
     *
     * @throws NullPointerException              for an invalid or absent Remote Config parameter value.
     */
    override fun asBoolean(): Boolean {
        // A STATIC value that is null or empty reads as false; other sources go on to whatever the
        // string yields.
        if (source == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) {
                return false
            }
        }

        val trimmed = trimmedValue
        return try {
            trimmed.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmed, "boolean"), e)
        }
    }

    override fun asDouble(): Double {
        // A STATIC value that is null or empty reads as 0.0 instead of failing to parse.
        if (source == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) {
                return 0.0
            }
        }

        val trimmed = trimmedValue
        return try {
            trimmed.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmed, "double"), e)
        }
    }

    override fun asFloat(): Float {
        if (source == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) {
                return 0f
            }
        }

        val trimmed = trimmedValue
        return try {
            trimmed.toFloat()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmed, "float"), e)
        }
    }

    override fun asInt(): Int {
        if (source == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) {
                return 0
            }
        }

        // Surrounding whitespace is ignored, so " 42 " gives 42, while "4.2" fails and is rethrown
        // as IllegalArgumentException naming the value.
        val trimmed = trimmedValue
        return try {
            trimmed.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmed, "int"), e)
        }
    }

    override fun asLong(): Long {
        if (source == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) {
                return 0
            }
        }

        val trimmed = trimmedValue
        return try {
            trimmed.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmed, "long"), e)
        }
    }

    /**
     * This implementation does no type conversions, and simply returns the [String]
     * representation for this value.
     */
    override fun asString(): String {
        // A STATIC value that is null or empty returns "" at once, skipping condition evaluation.
        if (source == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) {
                return ""
            }
        }

        return resolveString()
    }

    // Trim leading and trailing whitespace from the value string.
    private val trimmedValue: String
        get() = string.trim()

    // Returns this value as a string.
    private fun resolveString(): String {
        // Stays empty when there is no fixed value and no condition holds, including a null or
        // empty values list.
        var result = ""
        if (value != null) {
            result = value
        } else if (values != null) {
            // List order is priority: the first pair whose condition holds wins, and later matches
            // are ignored.
            for (candidate in values) {
                if (candidate.second.isSatisfied()) {
                    result = candidate.first
                    break
                }
            }
        }

        return result
    }

    /**
     * Gets a [String] representation of this RemoteConfigValue.
     *
     * @return The String representation of this object.
     */
    override fun toString(): String {
        return string
    }

    init {
        // A null or empty value is replaced by fallbackValue when one is given; with no fallback
        // an empty value stays empty.
        this.value = if (value.isNullOrEmpty() && fallbackValue != null) fallbackValue else value
        this.values = values
    }

    companion object {
        private const val ILLEGAL_ARGUMENT_STRING_FORMAT = "[Value: %s] cannot be converted to a %s."
    }
}
