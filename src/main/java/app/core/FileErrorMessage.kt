/*
 * Builds one-line messages for a file operation from its source, an optional target and an
 * optional reason.
 */
package app.core

import java.io.File

@PublishedApi
internal object FileErrorMessage {
    @JvmStatic
    fun describe(from: File, to: File?, reason: String?): String {
        // describe only forwards, so both functions give the same text.
        return buildDescription(from, to, reason)
    }

    @JvmStatic
    fun buildDescription(from: File, to: File?, reason: String?): String {
        // For example, a, b and "exists" give "a -> b: exists"; null parts are left out.
        val sb = StringBuilder(from.toString())
        if (to != null) {
            sb.append(" -> $to")
        }
        if (reason != null) {
            sb.append(": $reason")
        }
        return sb.toString()
    }
}
