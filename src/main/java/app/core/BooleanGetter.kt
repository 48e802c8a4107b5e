/*
 * Function object that reads a Boolean preference, returning defValue when the key is absent.
 */
package app.core

import android.content.SharedPreferences

internal object BooleanGetter : (SharedPreferences, String, Boolean) -> Boolean {
    override fun invoke(instance: SharedPreferences, key: String, defValue: Boolean): Boolean {
        return instance.getBoolean(key, defValue)
    }
}
