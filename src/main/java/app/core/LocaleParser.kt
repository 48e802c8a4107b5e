/*
 * All three lookups share keyOf, which reads Locale.getDefault() on every call, so a change of
 * device locale applies to the very next lookup.
 */
package app.core

import org.json.JSONObject
import java.util.Locale

/**
 * Picks the entry of a map keyed by locale that fits the device's locale: "language-COUNTRY"
 * (e.g. "zh-CN"), then "language", then the base entry "base".
 */
object LocaleParser {
    private const val BASE = "base"

    @JvmStatic
    fun getLocale(locales: JSONObject): JSONObject? = keyOf(locales)?.let { locales.optJSONObject(it) }

    @JvmStatic
    fun getBaseLocale(locales: JSONObject): JSONObject? = locales.optJSONObject(BASE)

    @JvmStatic
    fun localize(texts: JSONObject): String? = keyOf(texts)?.let { texts.optString(it) }

    private fun keyOf(map: JSONObject): String? {
        val locale = Locale.getDefault()
        // For locale zh_CN the keys tried are "zh-CN", then "zh", then "base"; null means none of
        // them is present.
        return listOf("${locale.language}-${locale.country}", locale.language, BASE).firstOrNull { map.has(it) }
    }
}
