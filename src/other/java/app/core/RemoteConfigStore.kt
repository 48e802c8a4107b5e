/*
 * Chooses remote config values from filter results. load parses a JSON of type "filters" into
 * filter bindings and a parameter map. evaluate returns the first conditional value whose filters
 * are all true in memoryCache, and otherwise the default. onKeyChanged re-runs the bindings whose
 * mask matches a changed key and writes their results back into memoryCache. evaluate returns null
 * for every key until load has filled the parameters.
 */
package app.core

import com.ixtafen.remote_config.EwAnalyticsSDK
import org.json.JSONObject

class RemoteConfigStore : ParamChangeListener {
    private val memoryCache = MemoryStatusPool()
    private val statusPool = NamedStatusPool("ew_config_status_pool")
    private var parameters = HashMap<String, ParameterValue>()
    /**
     * Holds the bindings whose results can still change. Once it is empty, the store stops
     * listening to StateNotifier.
     */
    private val filterCache = HashMap<String, FilterBinding>()
    private var changeListener: BinaryFunction<String, String, Unit>? = null

    override fun onKeyChanged(key: String, newValue: Any, oldValue: Any?, source: StatusPool?) {
        if (filterCache.isEmpty()) {
            return
        }
        // This hash is tested against each binding's mask to find the bindings that may depend on
        // the changed key.
        val keyHash = KeyMask.keyHash(key)
        // Removal is deferred until after the iteration to keep the map iterator valid
        val keysToRemove = filterCache.mapNotNull { (paramKey, binding) ->
            if (KeyMask.matches(binding.mask(), keyHash)) {
                // Collects every variable the expression reads. If any were read, the mask is
                // rebuilt from them so the binding reacts to those keys next time. Otherwise the
                // result can never change, and the binding is dropped.
                val lookedVariables = hashSetOf<String>()
                memoryCache.set(paramKey, FilterEvaluator.evaluate(binding.expression(), {
                    lookedVariables.add(it)
                    lookupValue(it)
                }))
                if (lookedVariables.isNotEmpty()) {
                    binding.updateMask(KeyMask.combine(lookedVariables))
                    null
                } else {
                    paramKey
                }
            } else {
                null
            }
        }
        if (keysToRemove.isNotEmpty()) {
            keysToRemove.forEach { filterCache.remove(it) }
            if (filterCache.isEmpty()) {
                StateNotifier.getInstance().removeListener(this)
            }
        }
    }

    fun lookupValue(key: String): Any? {
        // The first non-null value wins, so a value in memoryCache hides the same key in either
        // pool.
        return memoryCache.get(key) ?: statusPool.get(key) ?: GlobalStatusPool.get(key)
    }

    /**
     * 根据Config的key，返回决策后的结果
     */
    fun evaluate(key: String): ConfigValue? {
        val parameter = parameters[key] ?: return null
        for (conditionalValue in parameter.conditionalValues) {
            var matchSuccess = true
            for (filter in conditionalValue.filters) {
                // Any filter whose result is not true, including a missing one, fails the whole
                // conditional value. A value with no filters always matches.
                if (memoryCache.getBoolean(filter) != true) {
                    matchSuccess = false
                    break
                }
            }

            if (matchSuccess) {
                // The A/B pair is reported only for the matching value, just before that value is
                // returned.
                conditionalValue.abTest?.also { (exp, variant) ->
                    getChangeListener()?.invoke(exp, variant)
                }
                return RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, conditionalValue.value)
            }
        }

        // If nothing matches, or there are no conditional values, the default is returned with the
        // same REMOTE source.
        return RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, parameter.defaultValue)
    }

    fun getChangeListener(): BinaryFunction<String, String, Unit>? {
        return changeListener
    }

    fun load(json: JSONObject) {
        val type = json.optString("type")
        // Any other type leaves all existing state untouched.
        if (type != "filters") {
            return
        }
        // Old bindings are cleared and the listener is removed before parsing, so no stale binding
        // survives a reload.
        filterCache.clear()
        StateNotifier.getInstance().removeListener(this)

        json.optJSONObject("variables")?.also {
            FilterEvaluator.parse(it, memoryCache, statusPool, filterCache, this) { key ->
                lookupValue(key)
            }
        }

        json.optJSONObject("filters")?.also {
            FilterEvaluator.parse(it, memoryCache, statusPool, filterCache, this) { key ->
                lookupValue(key)
            }
        }

        // If "parameters" is missing, load returns here and the previous parameters stay in place,
        // even though the filters were rebuilt.
        parameters = json.optJSONObject("parameters")?.let {
            val keys = it.keys()
            hashMapOf<String, ParameterValue>().apply {
                while (keys.hasNext()) {
                    val key = keys.next()
                    it.optJSONObject(key)?.also { valueJson ->
                        put(key, parseParameter(valueJson))
                    }
                }
            }
        } ?: return
    }

    fun parseParameter(parameterJson: JSONObject): ParameterValue {
        val conditionalValuesJson = parameterJson.optJSONArray("conditionalValues")
        // A missing default becomes an empty string. Other JSON values are stored through
        // toString.
        val defaultValue = parameterJson.opt("defaultValue")?.toString() ?: ""
        val conditionalValues = conditionalValuesJson?.takeIf { it.length() > 0 }?.let { json ->
            ArrayList<ConditionalValue>(json.length()).apply {
                for (i in 0 until json.length()) {
                    // Entries that are not objects, and entries with no "filters" array, are
                    // skipped. An empty filters array gives a value that always matches.
                    val valueJson = json.optJSONObject(i) ?: continue
                    valueJson.optJSONArray("filters")?.let { filtersJson ->
                        add(
                            ConditionalValue(
                                valueJson.opt("value")?.toString() ?: "",
                                Array(filtersJson.length()) { index -> filtersJson.optString(index) ?: "" },
                                if (valueJson.optBoolean("abtest")) {
                                    val exp = valueJson.optString("exp")
                                    val variant = valueJson.optString("variant")
                                    // The pair is kept only when abtest is true and both exp and
                                    // variant are non-empty. For example, exp "a" with an empty
                                    // variant gives null.
                                    if (exp.isNotEmpty() && variant.isNotEmpty()) {
                                        exp to variant
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            )
                        )
                    }
                }
            }
        } ?: arrayListOf()

        return ParameterValue(defaultValue, conditionalValues)
    }

    fun setChangeListener(changeListener: BinaryFunction<String, String, Unit>?) {
        this.changeListener = changeListener
    }
}
