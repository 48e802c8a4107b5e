package app.core

import android.graphics.Bitmap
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
            ObjectInputStream(FileInputStream(path)).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    /** Serializes obj into the file at path, replacing it; readObject reads it back. */
    @JvmStatic
    fun writeObject(obj: Any, path: String) {
        try {
            ObjectOutputStream(FileOutputStream(path)).use { it.writeObject(obj) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Writes the bitmap as a PNG to file, replacing it. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File) {
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
