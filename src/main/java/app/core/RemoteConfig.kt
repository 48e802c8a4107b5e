/*
 * Serves configuration values by combining a local cache, persisted as one JSON string in shared
 * preferences, with values from the provider selected by the remote source. The constructor loads
 * that JSON into an in-memory map before initializing the provider. Each lookup compares the
 * cached and provider values, notifies the registered listeners, may accept a replacement from
 * resolveValue, and writes the chosen value back through saveValue. saveValue is the one place
 * that updates both the map and the JSON object, and it persists them together.
 */
package app.core

import android.app.Application
import android.os.Build
import android.text.TextUtils
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import org.json.JSONObject

internal class RemoteConfig(
    application: Application, source: EwConfigSDK.RemoteSource, listener: ListenerRegistry<ParamsLoadedListener>
) : ConfigReader(
    when (source) {
        EwConfigSDK.RemoteSource.FIREBASE -> MODE_FIREBASE
        EwConfigSDK.RemoteSource.UMENG -> MODE_UMENG
        EwConfigSDK.RemoteSource.YIFAN -> MODE_PREFERENCES
        EwConfigSDK.RemoteSource.CUSTOM -> MODE_STATIC
        EwConfigSDK.RemoteSource.IXTAFEN -> MODE_CACHED
    }
) {
    // Maps each key to its last chosen string. A key mapped to null still counts as uncached in
    // lookup, because cache[key] then yields null.
    private val cache = HashMap<String, String?>()
    // Keys saved while a save was already running; they are written into json at the start of the
    // next outer save.
    private val pendingKeys = HashSet<String>()
    private val json: JSONObject
    private val prefs: SharedPrefs = PrefsHelper.getPrefs(application)
    private var saving = false

    init {
        // The stored JSON lives under the provider's name, so each source keeps its own cache. A
        // length of 2 matches the default "{}", which means nothing is stored.
        var cacheJson = prefs.getString(provider.getName(), "{}")
        // Copy values stored under the legacy key when nothing is stored under the current one
        if (Build.VERSION.SDK_INT < 0x2A && cacheJson.length == 0x2) {
            cacheJson = prefs.getString("config_data", "{}")
            if (cacheJson.length > 0x2) {
                val editor = prefs.edit()
                editor.putString(provider.getName(), cacheJson)
                editor.apply()
            }
        }
        // Corrupt stored text falls back to an empty object, so construction does not fail.
        json = try {
            JSONObject(cacheJson)
        } catch (e: Exception) {
            JSONObject()
        }
        val keys = json.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            cache[k] = json.optString(k)
        }
        // Runs after the cache is filled, so values read from disk are already available when the
        // provider starts.
        provider.initialize(application, listener)
    }

    override fun lookup(key: String, defaultValue: String?): ConfigValue {
        val localItem = cache[key]?.let { RemoteConfigValue(ValueSource.LOCAL, it) }
        val overrideItem = ConfigReader.debugOverride(key)
        // A debug override wins over the provider, and an empty provider value counts as missing.
        val remoteItem = overrideItem ?: provider.getValue(key)?.takeUnless { TextUtils.isEmpty(it.value) }
        var pick = remoteItem
        if (localItem == null) {
            var bestItem = remoteItem ?: RemoteConfigValue(ValueSource.STATIC, defaultValue)
            // With no cached value, listeners are consulted unless the provider's flag for the key
            // is true and a remote value exists. The item is announced as REMOTE and then as LOCAL
            // with pending set, and resolveValue may return a replacement. Example: with an empty
            // cache, no remote value and default "5", listeners see "5". Without a replacement,
            // "5" is cached and persisted, so the next lookup takes the local branch.
            if (provider.getBoolean(key) != true || remoteItem == null) {
                bestItem.pending = true
                bestItem.source = ValueSource.REMOTE
                EwAnalyticsSDK.configListener?.onValueUpdated(key, bestItem)
                bestItem.source = ValueSource.LOCAL
                EwConfigSDK.configListener?.onValueUpdated(key, bestItem)
                EwConfigSDK.configSource?.onStored(key, bestItem)
                bestItem.pending = false
                bestItem = bestItem.resolveValue() ?: bestItem
            }
            pick = bestItem
            if (pick.source == ValueSource.STATIC && defaultValue != null) {
                saveValue(key, defaultValue)
            } else saveValue(key, pick.value)
        } else if (remoteItem == null) {
            pick = localItem
        } else if (remoteItem.source != ValueSource.REMOTE || localItem.value == remoteItem.value) {
            // Overrides, and remote values equal to the cached one, are returned as they are and
            // saved again.
            saveValue(key, remoteItem.value)
        } else {
            // For a differing remote value, false keeps the cached value, true adopts the remote
            // one after a change notice, and null lets listeners decide through a pending notice
            // and resolveValue. In the null case the result is saved only if it differs from the
            // cache.
            when (provider.getBoolean(key)) {
                false -> pick = localItem
                true -> {
                    EwConfigSDK.configListener?.notifyChanged(key, remoteItem, localItem)
                    EwConfigSDK.configSource?.onChanged(key, remoteItem, localItem)
                    saveValue(key, remoteItem.value)
                }
                else -> {
                    remoteItem.pending = true
                    remoteItem.source = ValueSource.REMOTE
                    EwAnalyticsSDK.configListener?.notifyChanged(key, remoteItem, localItem)
                    remoteItem.source = ValueSource.LOCAL
                    EwConfigSDK.configListener?.notifyChanged(key, remoteItem, localItem)
                    EwConfigSDK.configSource?.onChanged(key, remoteItem, localItem)
                    remoteItem.pending = false
                    pick = remoteItem.resolveValue() ?: remoteItem
                    if (pick.value != localItem.value) saveValue(key, pick.value)
                }
            }
        }
        if (Diagnostics.tracer.isEnabled) {
            val traceInfo = when (pick!!.source) {
                ValueSource.STATIC -> "source:static"
                ValueSource.LOCAL -> "source:local"
                ValueSource.REMOTE -> "source:remote"
            }
            Diagnostics.tracer.record("getValue", "[$key:${pick.value}]", traceInfo)
        }
        // The last argument tells the provider whether the key had no cached value before this
        // lookup.
        provider.set(key, pick!!, localItem == null)
        return pick
    }

    // Updates the map at once. Persistence uses apply, so the write to disk happens
    // asynchronously.
    private fun saveValue(key: String, value: String?) {
        cache[key] = value
        // A nested call only queues its key, so each outer call issues a single preferences write.
        if (saving) {
            pendingKeys.add(key)
            return
        }
        saving = true
        try {
            if (pendingKeys.isNotEmpty()) {
                val keysCopy = HashSet(pendingKeys)
                pendingKeys.clear()
                // Queued keys whose cached value is null are skipped.
                for (k in keysCopy) json.put(k, cache[k] ?: continue)
            }
            // Putting a null value removes the key from the JSON object.
            json.put(key, value)
            val editor = prefs.edit()
            editor.putString(provider.getName(), json.toString())
            editor.apply()
        } catch (e: Exception) {
            // no-op
        }
        saving = false
    }
}
