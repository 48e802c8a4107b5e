/*
 * Four ConfigData sources that differ in where their values live: Firebase Remote Config, a
 * preferences file of their own, a provider the app supplies, and an in-memory map. Only the
 * Firebase source loads asynchronously and tells listeners. The preferences source is ready as
 * soon as it is initialized, and the last two never change status. The two stores fill themselves
 * through set, and every value any source returns is tagged REMOTE.
 */
package app.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK

/** Values of Firebase Remote Config. */
internal class DefaultConfigData : ConfigData() {
    override fun getName(): String = "firebase_config_data"

    override fun initialize(application: Application, listener: ListenerRegistry<ParamsLoadedListener>) {
        super.initialize(application, listener)
        // Status 1 marks the fetch as running. The complete listener fires on success and on
        // failure alike, so status 2 and onReady follow either way.
        updateStatus(1)
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener {
            updateStatus(2)
            listener.notifyListeners { it.onReady() }
        }
    }

    /**
     * Firebase returns an empty string for a key it does not know, so an empty result counts as no
     * value.
     */
    override fun getValue(key: String): ConfigValue? =
        FirebaseRemoteConfig.getInstance().getString(key).takeIf { it.isNotEmpty() }
            ?.let { RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it) }
}

/** Values kept in preferences of their own, as the lookups left them. */
internal class PreferencesConfigData : ConfigData() {
    private var store: SharedPreferences? = null

    override fun getName(): String = "preferences_config_data"

    override fun initialize(application: Application, listener: ListenerRegistry<ParamsLoadedListener>) {
        super.initialize(application, listener)
        store = application.getSharedPreferences(getName(), Context.MODE_PRIVATE)
        // The preferences object is usable as soon as it is obtained, so this source reports
        // loaded (2) at once.
        updateStatus(2)
    }

    override fun getValue(key: String): ConfigValue? =
        store?.getString(key, null)?.let { RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it) }

    override fun set(key: String, value: ConfigValue, first: Boolean) {
        // Saves every value it hears, whether or not it is the first one for the key, and keeps it
        // across process restarts.
        store?.edit()?.putString(key, value.string)?.apply()
    }
}

/** Values that the app gives through EwConfigSDK.onlineParamProvider. */
internal class StaticConfigData : ConfigData() {
    override fun getName(): String = "static_config_data"

    /**
     * Returns null when the app set no provider or the provider has no value for key.
     */
    override fun getValue(key: String): ConfigValue? =
        EwConfigSDK.onlineParamProvider?.getOnlineParam(key)
            ?.let { RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it) }
}

/** Values kept in memory, as the lookups left them. */
internal class CachedConfigData : ConfigData() {
    private val values = HashMap<String, ConfigValue>()

    override fun getName(): String = "cached_config_data"

    override fun getValue(key: String): ConfigValue? = values[key]

    /**
     * These values last only as long as the process.
     */
    override fun set(key: String, value: ConfigValue, first: Boolean) {
        values[key] = value
    }
}
