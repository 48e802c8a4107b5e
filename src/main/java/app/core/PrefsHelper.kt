/*
 * Gives static access to one app SharedPreferences file, opened in private mode under a name read
 * from a string resource; reads go through a SharedPrefs wrapper that falls back to defaults, and
 * writes use the androidx edit block, which applies the change.
 */
package app.core

import android.content.Context
import androidx.core.content.edit
import com.ixtafen.glibrary.common.R

object PrefsHelper {

    private var cachedTag: String? = null

    @JvmStatic
    fun getPrefs(context: Context): SharedPrefs {
        val instance = context.getSharedPreferences(getSpTag(context), Context.MODE_PRIVATE)
        return SharedPrefs(instance)
    }

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(getSpTag(context), Context.MODE_PRIVATE).edit {
            putBoolean(key, value)
        }
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean =
        getPrefs(context).getBoolean(key, defValue)

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int = getPrefs(context).getInt(key, defValue)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(getSpTag(context), Context.MODE_PRIVATE).edit {
            putInt(key, value)
        }
    }

    fun getSpTag(context: Context): String {
        // The resource lookup runs once, and later calls reuse cachedTag, even when they pass a
        // different context.
        var tag = cachedTag
        if (tag == null) {
            tag = context.getString(R.string.sp_tag)
            cachedTag = tag
        }
        return tag
    }
}
