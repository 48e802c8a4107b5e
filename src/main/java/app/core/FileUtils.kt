package app.core

import java.io.FileInputStream
import java.io.ObjectInputStream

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
}
