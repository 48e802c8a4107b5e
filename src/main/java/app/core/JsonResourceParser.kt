/*
 * Reads the whole raw resource as UTF-8 text and has Gson build a List<T> through a parameterized
 * type token.
 */
package app.core

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads a JSON array from a raw resource into a list of the given type.
 */
object JsonResourceParser {
    @JvmStatic
    fun <T> parseList(context: Context, rawId: Int, type: Class<T>): List<T> {
        val text = context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
        // The token carries the element type, so items become T instead of Gson's default maps;
        // malformed JSON throws.
        return Gson().fromJson(text, TypeToken.getParameterized(List::class.java, type).type)
    }
}
