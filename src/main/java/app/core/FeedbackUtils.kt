/*
 * Stateless helpers for the feedback pages. Texts come from maps keyed by locale tag, with
 * fallbacks down to any entry or an empty string, and colours are read from the current theme.
 * Screenshots live as PNG files under cacheDir/feedback: decodeToFile writes a picked image there
 * and returns it, getCacheFile names the files, and loadBitmap reads one back by name.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.collection.ArrayMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Collections

/** Helpers of the feedback pages: localized texts, theme colours and the screenshot cache. */
object FeedbackUtils {

    /** The text for the first of the locales that the map holds, else English, else any, else "". */
    @JvmStatic
    fun getLocalizedText(locales: List<String>, descriptions: Map<String, String>): String {
        // Example: locales [en-US, en] with a map holding only en and fr give the en text; a map
        // holding only fr gives the fr text.
        for (locale in locales) descriptions[locale]?.let { return it }
        // Which value firstOrNull picks depends on the map's iteration order.
        return descriptions["en"] ?: descriptions.values.firstOrNull() ?: ""
    }

    /**
     * Tries this one language, then the same English and first-value fallbacks.
     */
    @JvmStatic
    fun getLocalizedText(language: String, descriptions: Map<String, String>): String =
        getLocalizedText(listOf(language), descriptions)

    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, @AttrRes attr: Int, @ColorInt defaultColor: Int): Int {
        val value = TypedValue()
        // resolveRefs true follows references to the final value; an attribute the theme lacks
        // gives defaultColor.
        if (!context.theme.resolveAttribute(attr, value, true)) return defaultColor
        // A colour resource is looked up by its id; an inline colour literal is already in data.
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    /** A map that the background and the UI thread may both use. */
    @JvmStatic
    fun <K, V> newMap(capacity: Int): MutableMap<K, V> = Collections.synchronizedMap(ArrayMap(capacity))

    /** Hex MD5 of the bytes. */
    @JvmStatic
    fun hash(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The screenshot file of this name in the cache folder; create makes the folder. */
    @JvmStatic
    fun getCacheFile(context: Context, name: String, create: Boolean): File {
        // Sits in the app's cache directory, where the system may delete files when space runs
        // low.
        val dir = File(context.cacheDir, "feedback")
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        if (create) dir.mkdirs()
        return File(dir, name)
    }

    /** The cached screenshot of this name, or null when there is none. */
    @JvmStatic
    @Throws(IOException::class)
    fun loadBitmap(context: Context, name: String): Bitmap? {
        val file = getCacheFile(context, name, false)
        // A missing file or a directory gives null without decoding; decodeFile also gives null
        // for data it cannot read.
        if (!file.isFile) return null
        return BitmapFactory.decodeFile(file.path)
    }

    /** Decodes the image at uri and writes it to file as PNG; null when it is no image. */
    @JvmStatic
    @Throws(IOException::class)
    fun decodeToFile(context: Context, uri: Uri, file: File): Bitmap? {
        // A null stream from the resolver becomes an IOException, so callers see one failure type
        // for a uri that cannot be opened.
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        // The input is closed after decoding either way; when the data is no image, the method
        // returns before the file is touched.
        val bitmap = input.use { BitmapFactory.decodeStream(it) } ?: return null
        // Overwrites the file; quality 100 has no effect because PNG is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the decoded bitmap so the caller need not read the file back.
        return bitmap
    }
}
