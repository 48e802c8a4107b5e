package app.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK

internal class ConfigValueResolver(priority: Int) : ConfigReader(priority) {

    override fun lookup(key: String, defaultValue: String?): ConfigValue {
        var value = ConfigReader.cachedValue(key)
        if (value == null) {
            value = provider.find(key)
            // An empty value counts as absent, so the default, tagged STATIC, is used instead.
            if (value == null || TextUtil.isEmpty(value.value)) {
                value = null
            }
            if (value == null) {
                value = RemoteConfigValue(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
            }
        }

        DebugLog.logger.run {
            if (isEnabled()) {
                val sourceLabel = when(value.source) {
                    EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
                    EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
                    EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
                }
                log("getValue", "[$key:${value.value}]", sourceLabel)
            }
        }

        // Locked while listeners see it; each group is shown a fixed source, REMOTE then LOCAL,
        // which overwrites the real one.
        value.isLocked = true

        value.source = EwAnalyticsSDK.ValueSource.REMOTE
        EwAnalyticsSDK.instance.remoteConfig?.onValueUpdated(key, value)

        value.source = EwAnalyticsSDK.ValueSource.LOCAL
        EwConfigSDK.secondaryConfig?.load(key, value)
        EwConfigSDK.primaryConfig?.onValueUpdated(key, value)

        value.isLocked = false

        // Stored with the last source set, LOCAL, even for cached or default values.
        provider.store(key, value, true)

        return value
    }

}
