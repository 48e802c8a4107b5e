/*
 * Extension helpers that read a file as text and write bytes or text to it, closing each stream
 * through use even when reading or writing throws.
 */
package app.core

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

fun File.readFileText(charset: Charset = Charsets.UTF_8): String {
    return InputStreamReader(FileInputStream(this), charset).use {
        it.readText()
    }
}

internal fun File.writeBytes(
    array: ByteArray
) {
    FileOutputStream(this).use {
        it.write(array)
    }
}

internal fun File.writeText(
    text: String,
    charset: Charset = Charsets.UTF_8
) {
    writeBytes(text.toByteArray(charset))
}
