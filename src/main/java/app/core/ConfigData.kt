/*
 * Base for the config sources that ConfigReader queries. initialize must run first: it obtains the
 * shared preferences, and until then putValue does nothing. Subclasses report progress through
 * updateStatus, and listeners reach them through set.
 */
package app.core

import android.app.Application
import org.json.JSONObject

/**
 * A source of config values for ConfigReader. Its name is also the preferences key under which
 * RemoteConfig keeps the values it saw last.
 */
abstract class ConfigData {
    /** 0 until initialize, 1 once started, 2 once its parameters are loaded. */
    var status = 0
        private set
    private var prefs: SharedPrefs? = null

    abstract fun getName(): String

    abstract fun getValue(key: String): ConfigValue?

    /** Whether a changed remote value replaces the saved one; null leaves it to the listeners. */
    open fun getBoolean(key: String): Boolean? = null

    /** Hears each value that a lookup returned; first is true when no value was saved for key. */
    open fun set(key: String, value: ConfigValue, first: Boolean) {}

    open fun initialize(application: Application, listener: ListenerRegistry<ParamsLoadedListener>) {
        prefs = PrefsHelper.getPrefs(application)
    }

    fun updateStatus(status: Int) {
        this.status = status
    }

    /** Saves value for key among the values RemoteConfig reads at its next start. */
    fun putValue(key: String, value: String) {
        val prefs = prefs ?: return
        val json = try {
            // A missing or unparsable saved object starts over as an empty object, so a corrupt
            // entry never makes putValue throw.
            JSONObject(prefs.getString(getName(), "{}"))
        } catch (e: Exception) {
            JSONObject()
        }
        // The whole object for this source is rewritten on each put; for example, saved {"a":"1"}
        // plus key b with "2" becomes {"a":"1","b":"2"} under getName().
        json.put(key, value)
        prefs.edit().putString(getName(), json.toString()).apply()
    }
}
