/*
 * Reads and writes go straight to the <package>_preferences file, which is the file used by
 * PreferenceManager's default preferences. T must be Boolean, or the casts of defaultValue and
 * value throw at runtime.
 */
package app.core

import android.content.Context

/**
 * A boolean kept in the app's default preferences under key, read and written through value.
 */
class BoolPreference<T>(context: Context, private val key: String, private val defaultValue: T) {
    private val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() = preferences.getBoolean(key, defaultValue as Boolean) as T
        set(value) {
            // apply writes to disk in the background, but the in-memory map is updated first, so
            // the getter returns the new value at once.
            preferences.edit().putBoolean(key, value as Boolean).apply()
        }
}
