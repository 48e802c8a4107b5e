/*
 * Keeps key bindings read from the JSON in params_config. When set sees a remote value for a bound
 * key, it stores the bound target's current string under the target. loadParamsConfig must fill
 * valuesByKey first, since set and getBoolean answer nothing for keys absent from it.
 */
package app.core

import com.ixtafen.remote_config.EwAnalyticsSDK
import org.json.JSONObject

abstract class ParamBindingConfigData : ConfigData() {
    @JvmField
    val valuesByKey = HashMap<String, BindParam>()

    override fun set(key: String, value: ConfigValue, first: Boolean) {
        // Only values that come from the remote source propagate. Default and local values never
        // trigger a copy.
        if (value.source != EwAnalyticsSDK.ValueSource.REMOTE) {
            return
        }
        val param = valuesByKey[key] ?: return
        val target = param.bindProperty ?: return
        // A key bound to itself is skipped, because copying it would only rewrite the same value.
        if (target == key) {
            return
        }
        // A debug override for the target wins over its stored value.
        val reader = ConfigReader.debugOverride(target) ?: getValue(target)
        if (reader != null) {
            val str = reader.string
            // Empty or null values are never copied. A bindOnlyFirst param is copied only on
            // the key's first lookup.
            if (str != null && str.isNotEmpty() && (first || !param.bindOnlyFirst)) {
                // With bindOnlyFirst true, only a call with first true stores; with it false,
                // every remote call does.
                putValue(target, str)
            }
        }
    }

    override fun getBoolean(key: String): Boolean? {
        // This returns null when the key has no binding.
        return valuesByKey[key]?.changeValue
    }

    fun loadParamsConfig() {
        // The params JSON is looked up in the same order: debug override, then stored value.
        val paramsValue = ConfigReader.debugOverride("params_config") ?: getValue("params_config")
        if (paramsValue != null) {
            val params = paramsValue.string
            if (params != null && params.isNotEmpty()) {
                val json: JSONObject?
                try {
                    json = JSONObject(params)
                } catch (e: Exception) {
                    // Malformed JSON leaves the existing bindings as they were.
                    return
                }

                for (key in json.keys()) {
                    val paramJson = json.optJSONObject(key)
                    if (paramJson != null) {
                        // Entries that are not objects are skipped. Repeated loads overwrite
                        // matching keys and keep the others.
                        valuesByKey.put(key, BindParam.fromJson(paramJson))
                    }
                }
            }
        }
    }
}
