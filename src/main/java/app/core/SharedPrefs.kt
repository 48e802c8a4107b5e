/*
 * Wraps SharedPreferences so that typed reads never fail: each getter passes a getter object to
 * getOrDefault, which returns defValue when the key is missing or the read throws.
 */
package app.core

import android.content.SharedPreferences

class SharedPrefs(         var prefs: SharedPreferences        ) {

    /**
     * As an operator, this lets callers write "key in prefs".
     */
    operator fun contains(key: String): Boolean = prefs.contains(key)

    fun edit(): SharedPreferences.Editor = prefs.edit()

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getOrDefault(key, defValue, BooleanGetter)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getOrDefault(key, defValue, FloatGetter)
    }

    fun getInt(key: String, defValue: Int): Int {
        return getOrDefault(key, defValue, IntGetter)
    }

    fun getLong(key: String, defValue: Long): Long {
        return getOrDefault(key, defValue, LongGetter)
    }

    fun getString(key: String, defValue: String): String {
        return getOrDefault(key, defValue, StringGetter)
    }

    fun <T> getOrDefault(key: String, defValue: T, call: (SharedPreferences, String, T) -> T): T {
        var value = defValue
        if (prefs.contains(key)) {
            try {
                value = call.invoke(prefs, key, value)
            } catch (_: Exception) {
            }
        }
        return value
    }
}
