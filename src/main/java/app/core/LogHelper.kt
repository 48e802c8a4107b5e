/*
 * Both switches are process-wide and start off; d writes only after setDebug(true) and when level
 * has bit 8 (1 shl Log.DEBUG) set, so level 4 alone prints nothing.
 */
package app.core

import android.util.Log

/**
 * Debug log of the billing and purchase code. Nothing is written unless debug is on; level is a
 * mask of the Android log priorities written, bit (1 shl priority), so 12 writes VERBOSE and DEBUG.
 */
object LogHelper {
    private var debug = false
    private var level = 0

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun setLevel(level: Int) {
        this.level = level
    }

    fun d(tag: String, msg: String) {
        if (debug && level and (1 shl Log.DEBUG) != 0) Log.d(tag, msg)
    }
}
