/*
 * File helpers that catch their own errors: they cover Java serialization to and from a path, PNG
 * writes of bitmaps, and copying a saved PNG into the shared images collection through MediaStore.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object FileUtils {
    /** The object serialized in the file, or null when it cannot be read. */
    @JvmStatic
    fun readObject(path: String): Any? {
        return try {
            // Any failure, a missing file or a stream whose classes no longer match included,
            // gives null; use closes the stream either way.
            ObjectInputStream(FileInputStream(path)).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    /** Serializes obj into the file at path, replacing it; readObject reads it back. */
    @JvmStatic
    fun writeObject(obj: Any, path: String) {
        try {
            // Errors are printed and never thrown to the caller.
            ObjectOutputStream(FileOutputStream(path)).use { it.writeObject(obj) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Writes the bitmap as a PNG to file, replacing it. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File) {
        try {
            // Errors are printed and never thrown to the caller.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the PNG at path into the pictures of the media store and gives its entry, or null when
     * the file is missing or the copy fails; notifyScan also tells the media scanner about it.
     */
    @JvmStatic
    fun saveToGallery(context: Context, path: String, notifyScan: Boolean): Uri? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        val values = ContentValues()
        // The display name is the file's name, and the MIME type is PNG whatever the file holds.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the entry goes under Pictures; older versions lack the RELATIVE_PATH
            // column, so the store chooses the place.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // A null insert result means the store gave no entry.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        try {
            // The bytes are copied as they are; the image is not re-encoded.
            context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // The scan is for the source path, not for the new media store entry.
        if (notifyScan) ImageLoader.getInstance().notifyMediaScan(context, path)
        return uri
    }
}
