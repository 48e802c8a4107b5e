/*
 * Function object that reads an Int preference, falling back to defValue when it is absent.
 */
package app.core

import android.content.SharedPreferences

internal object IntGetter : (SharedPreferences, String, Int) -> Int {
    override fun invoke(instance: SharedPreferences, key: String, defValue: Int): Int {
        return instance.getInt(key, defValue)
    }
}
