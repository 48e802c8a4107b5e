/*
 * Backs configuration with Umeng remote config, layering values parsed from an extra-config entry
 * on top of Umeng's own values. initialize sets up the Umeng instance and the RemoteValueCache. It
 * then either reports ready at once from values activated in an earlier run or waits for the first
 * fetch. ConfigStatusListener records that a fetch completed and activates the fetched values. On
 * activation it reports ready the first time and an update afterwards. Status goes from 1 after
 * initialize to 2 once ready has been reported, which is how later activations are told apart from
 * the first.
 */
package app.core

import android.app.Application
import android.os.Build
import kotlin.concurrent.thread
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

internal class RemoteConfigProvider : ParamBindingConfigData() {

    private var cache: RemoteValueCache? = null

    override fun getName(): String {
        return "umeng_config_data"
    }

    override fun initialize(application: Application, listener: ListenerRegistry<ParamsLoadedListener>) {
        super.initialize(application, listener)
        Diagnostics.tracer.record("initialize Umeng Remote Config")

        val config = UMRemoteConfig.getInstance()
        config.init(application)
        config.setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build()
        )
        val preferences = PrefsHelper.getPrefs(application)
        // Set before the ready thread starts, so its first lookups see the extra config.
        cache = RemoteValueCache(application, ExtraConfigProvider)
        // Defaults to true below LOLLIPOP_MR1, so on such devices stored values are activated and
        // ready is reported on the very first start too.
        val initializedUmeng = preferences.getBoolean("initializedUmeng", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
        // After a fetch has completed in an earlier run, stored values are activated and ready is
        // reported on a background thread. Otherwise only status 1 is set here, and ready is
        // reported when the first fetch is activated.
        if (initializedUmeng) {
            updateStatus(1)
            config.activeFetchConfig()
            thread {
                onParamsLoaded(listener)
            }
        } else {
            updateStatus(1)
        }
        config.setOnNewConfigfecthed(ConfigStatusListener(config, this, preferences, listener))
    }

    /**
     * A key found in the extra-config cache wins over the plain Umeng value; each call also lets
     * the cache re-check the extra config first.
     */
    override fun getValue(key: String): ConfigValue? {
        return cache?.getValue(key)
            ?: UMRemoteConfig.getInstance()?.getConfigValue(key)?.let {
                RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it)
            }
    }

    private fun onParamsLoaded(listener: ListenerRegistry<ParamsLoadedListener>) {
        // Status 2 is set before anyone is notified, so a later onActiveComplete is handled as an
        // update.
        updateStatus(2)
        loadParamsConfig()
        Diagnostics.tracer.record("onParamsLoaded")
        EwAnalyticsSDK.configListener?.onReady()
        listener.notifyListeners(ReadyNotifier)
        EwConfigSDK.configListener?.onReady()
    }

    private class ConfigStatusListener(
        private val config: UMRemoteConfig,
        private val store: RemoteConfigProvider,
        private val preferences: SharedPrefs,
        private val listener: ListenerRegistry<ParamsLoadedListener>
    ) : OnConfigStatusChangedListener {
        override fun onFetchComplete() {
            // Persisting this flag makes the next start take the activate-and-report-ready path in
            // initialize.
            preferences.edit().putBoolean("initializedUmeng", true).apply()
            config.activeFetchConfig()
            Diagnostics.tracer.record("onFetchComplete")
        }
        override fun onActiveComplete() {
            // Until ready has been reported, an activation reports ready instead of an update.
            if (store.status != 2) return store.onParamsLoaded(listener)
            store.loadParamsConfig()

            EwAnalyticsSDK.configListener?.onUpdate()
            listener.notifyListeners(UpdateNotifier)
            EwConfigSDK.configListener?.onUpdate()
            Diagnostics.tracer.record("onActiveComplete")
        }
    }

    private object ReadyNotifier : ResultSupplier<ParamsLoadedListener, Unit> {
        override fun invoke(listener: ParamsLoadedListener) {
            listener.onReady()
        }
    }

    private object UpdateNotifier : ResultSupplier<ParamsLoadedListener, Unit> {
        override fun invoke(listener: ParamsLoadedListener) {
            listener.onUpdate()
        }
    }

    private object ExtraConfigProvider : ValueProvider<String> {
        override fun invoke(): String {
            // A missing instance or value gives an empty string, which makes the cache drop its
            // parsed entries.
            return UMRemoteConfig.getInstance()?.getConfigValue("ew_extra_config") ?: ""
        }
    }
}
