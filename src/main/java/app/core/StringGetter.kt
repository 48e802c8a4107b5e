/*
 * Reads a String preference; the elvis turns a null from getString into defValue, so the result is
 * non-null.
 */
package app.core

import android.content.SharedPreferences

internal object StringGetter : (SharedPreferences, String, String) -> String {
    override fun invoke(instance: SharedPreferences, key: String, defValue: String): String {
        return instance.getString(key, defValue) ?: defValue
    }
}
