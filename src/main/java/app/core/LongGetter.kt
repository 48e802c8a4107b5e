/*
 * Function object that reads a Long preference via getLong, with defValue as the fallback.
 */
package app.core

import android.content.SharedPreferences

internal object LongGetter : (SharedPreferences, String, Long) -> Long {
    override fun invoke(instance: SharedPreferences, key: String, defValue: Long): Long {
        return instance.getLong(key, defValue)
    }
}
