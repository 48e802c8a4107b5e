/*
 * Declares the callback contracts between config sources, the reader and its listeners.
 * ValueProvider extends a function type, so an implementer supplies invoke returning T, and it can
 * be passed wherever a lazily computed value is wanted.
 */
package app.core

/** Told when a remote config's parameters are first loaded and when they are updated. */
interface ParamsLoadedListener {
    fun onReady()
    fun onUpdate()
}

/** Sees each value a lookup returns (may replace it while it is pending) and each change. */
interface ConfigListener : ParamsLoadedListener {
    fun onValueUpdated(key: String, value: ConfigValue)
    fun notifyChanged(key: String, newValue: ConfigValue, oldValue: ConfigValue)
}

/** Keeps the values lookups return and the changes between saved and remote values. */
interface ConfigSource {
    fun onStored(key: String, value: ConfigValue)
    fun onChanged(key: String, newValue: ConfigValue, oldValue: ConfigValue)
}

/** A value computed when asked. */
interface ValueProvider<out T> : () -> T
