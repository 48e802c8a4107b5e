/*
 * Reads Android system properties by reflection on the SystemProperties class. Diagnostics logs
 * config traces under the tag EwConfig while ConfigReader reports debug mode.
 */
package app.core

import android.util.Log

/** Debug switches and values read from system properties; a failed read gives null. */
internal object DebugSettings {
    fun getString(key: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }

    /**
     * Case is ignored, so TRUE and On both count as on; any other text, or null, counts as off.
     */
    fun getFlag(key: String): Boolean = getString(key)?.lowercase() in listOf("1", "true", "on")
}

/** Traces config lookups to the log while the config debug switch is on. */
internal object Diagnostics {
    val tracer = Tracer

    object Tracer {
        val isEnabled: Boolean
            get() = ConfigReader.isDebugEnabled()

        fun record(vararg parts: String) {
            // isEnabled is checked on every call, and the parts are joined only when it is true,
            // so tracing costs little while it is off.
            if (isEnabled) Log.d("EwConfig", parts.joinToString(" "))
        }
    }
}
