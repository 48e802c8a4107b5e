package app.core

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * Copy data from a reader to a writer.
 *
 */
public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val buffer = CharArray(bufferSize)
    var bytesCopied: Long = 0
    var bytes = read(buffer)
    // read returns -1 at the end of the stream. A shorter read is written and the loop continues.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    // The total counts characters, not bytes. An empty reader returns 0.
    return bytesCopied
}

/**
 * Reads the entire contents of a reader and returns it as a String.
 *
 */
public fun Reader.readText(): String = StringWriter().let { copyTo(it); it }.toString()
