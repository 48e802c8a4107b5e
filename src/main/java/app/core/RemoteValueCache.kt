/*
 * Keeps config values parsed from an extra-config JSON string, keyed by name and tagged REMOTE.
 * The last string seen is persisted in preferences and reloaded on a background thread at
 * construction. Each getValue then asks the provider for the current string and re-parses only
 * when it differs. A condition map read from preferences is handed to ConditionParser on each
 * parse and saved back after a successful one. Every method that touches the cache runs under the
 * instance lock.
 */
package app.core

import android.app.Application
import com.ixtafen.remote_config.EwAnalyticsSDK
import org.json.JSONObject

internal class RemoteValueCache(
    application: Application,
    private val provider: ValueProvider<String>
) {
    private val prefs = PrefsHelper.getPrefs(application)
    private var extraConfig = ""
    private val cache = HashMap<String, ConfigValue>()
    /**
     * Unreadable stored JSON falls back to an empty object instead of failing construction.
     */
    private val conditionMap: JSONObject = try {
        JSONObject(prefs.getString("conditionRandomMap", "{}"))
    } catch (e: Exception) {
        JSONObject()
    }

    init {
        Thread { loadExtraConfig() }.start()
    }

    @Synchronized
    private fun loadExtraConfig() {
        this.extraConfig = prefs.getString("extra_config", "")
        if (extraConfig.isEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(extraConfig)
            val map = ConditionParser.parseConditions(jsonObject, conditionMap)
            if (map != null) {
                val editor = prefs.edit()
                editor.putString("conditionRandomMap", conditionMap.toString())
                editor.apply()
                for (entry in map) {
                    cache[entry.key] = RemoteConfigValue(
                        EwAnalyticsSDK.ValueSource.REMOTE,
                        entry.value
                    )
                }
            }
        } catch (e: Exception) { }
    }

    @Synchronized
    fun getValue(key: String): ConfigValue? {
        refresh()
        return cache[key]
    }

    /** Re-parses the extra config when the provider's value changed; on any failure the cache ends up empty. */
    @Synchronized
    fun refresh() {
        val extraConfig = provider.invoke()
        // The field starts as an empty string, so a provider that keeps returning empty changes
        // nothing; a change to empty is stored and clears the cache.
        if (this.extraConfig != extraConfig) {
            this.extraConfig = extraConfig
            val editor = prefs.edit()
            editor.putString("extra_config", this.extraConfig)
            if (this.extraConfig.isNotEmpty()) {
                var success = false
                var map: Map<String, ArrayList<Pair<String, Condition>>>? = null
                try {
                    val jsonObject = JSONObject(extraConfig)
                    map = ConditionParser.parseConditions(jsonObject, conditionMap)
                    if (map != null) {
                        editor.putString("conditionRandomMap", conditionMap.toString())
                        success = true
                    }
                } catch (e: Exception) { }

                // map is non-null whenever success is true, which the map!! below relies on.
                if (success) {
                    try {
                        cache.clear()
                        for (entry in map!!) {
                            cache[entry.key] = RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, entry.value)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    cache.clear()
                }
            } else {
                cache.clear()
            }
            // Writes the new extra_config and, after a successful parse, the updated condition map
            // in one apply.
            editor.apply()
        }
    }
}
