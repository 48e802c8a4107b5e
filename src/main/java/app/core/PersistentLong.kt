/*
 * Keeps one long per name in a shared preferences file, and updateFlag uses it as bit flags that
 * are each set once.
 */
package app.core

import android.content.Context

/** A long kept in the SDK's preferences under name; each write is saved at once. */
class PersistentLong(context: Context, private val name: String) {
    private val prefs = context.applicationContext.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)

    fun getValue(): Long = prefs.getLong(name, 0L)

    fun setValue(value: Long) {
        prefs.edit().putLong(name, value).apply()
    }

    /** Runs block when flag is not yet set; the flag is set when block returns true. */
    fun updateFlag(flag: Long, block: () -> Boolean) {
        val value = getValue()
        // Example: value 0b01 and flag 0b10 run block, and true makes the value 0b11.
        if (value and flag == 0L && block()) setValue(value or flag)
    }
}
