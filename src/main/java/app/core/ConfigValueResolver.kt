/*
 * Resolves config values by key and then broadcasts each resolved value to the analytics and
 * config listeners before writing it back to the provider.
 */
package app.core

import android.text.TextUtils
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK

internal class ConfigValueResolver(mode: Int) : ConfigReader(mode) {

    override fun lookup(key: String, defaultValue: String?): ConfigValue {
        // Resolution order: a debug override first, then the provider value, then a STATIC value
        // carrying defaultValue. An empty provider value counts as missing.
        var value = ConfigReader.debugOverride(key)
        if (value == null) {
            value = provider.getValue(key)
            if (value == null || TextUtils.isEmpty(value.value)) {
                value = null
            }
            if (value == null) {
                value = RemoteConfigValue(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
            }
        }

        // The trace is recorded before the source is rewritten, so it shows the original source.
        // For example, an empty provider value with default "5" logs source:static.
        Diagnostics.tracer.run {
            if (isEnabled) {
                val sourceLabel = when(value.source) {
                    EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
                    EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
                    EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
                }
                record("getValue", "[$key:${value.value}]", sourceLabel)
            }
        }

        // The same object is reported as REMOTE to the analytics listener and then as LOCAL to the
        // store and config listener. The returned value therefore always carries source LOCAL.
        value.pending = true

        value.source = EwAnalyticsSDK.ValueSource.REMOTE
        EwAnalyticsSDK.configListener?.onValueUpdated(key, value)

        value.source = EwAnalyticsSDK.ValueSource.LOCAL
        EwConfigSDK.configSource?.onStored(key, value)
        EwConfigSDK.configListener?.onValueUpdated(key, value)

        value.pending = false

        provider.set(key, value, true)

        return value
    }

}
