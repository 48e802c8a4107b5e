/*
 * Loads the bundled properties file once for each instance and returns trimmed values, with "" for
 * an absent key. The companion lookup builds a fresh reader on every call and returns the raw,
 * untrimmed value or null.
 */
package com.ixtafen.ads

import android.content.Context
import android.util.Log
import java.io.IOException
import java.util.Properties

/**
 * Reads the SdkX settings (sdkX_* keys and the like) that ship with the app in assets/sdkx.properties.
 */
class ConfigReader(context: Context) {

    /**
     * Without the file every key is unset.
     */
    private val values = Properties().apply {
        try {
            // use closes the asset stream even when load throws.
            context.assets.open(FILE).use { load(it) }
        } catch (e: IOException) {
            Log.e("SdkX", "no $FILE: ${e.message}")
        }
    }

    /**
     * An absent key gives "", which isValid treats as unset.
     */
    fun read(key: String): String = values.getProperty(key, "").trim()

    companion object {
        private const val FILE = "sdkx.properties"

        /**
         * null when the key is absent.
         */
        fun read(context: Context, key: String): String? = ConfigReader(context).values.getProperty(key)
    }
}
