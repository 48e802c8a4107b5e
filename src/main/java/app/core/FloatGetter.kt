/*
 * Function object that reads a Float preference through SharedPreferences.getFloat with a fallback
 * default.
 */
package app.core

import android.content.SharedPreferences

internal object FloatGetter : (SharedPreferences, String, Float) -> Float {
    override fun invoke(instance: SharedPreferences, key: String, defValue: Float): Float {
        return instance.getFloat(key, defValue)
    }
}
