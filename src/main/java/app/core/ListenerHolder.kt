/*
 * The field is volatile, so a listener set on one thread is seen by calls on another; get and
 * notifyListeners each read it once per call.
 */
package app.core

/**
 * Holds the one listener that its owner sets (or clears with null) and passes calls on to it while
 * it is set.
 */
class ListenerHolder<T> {
    @Volatile
    private var listener: T? = null

    fun setListener(listener: T?) {
        this.listener = listener
    }

    fun get(): T? {
        return listener
    }

    /** Runs the action on the held listener; nothing happens while none is set. */
    fun notifyListeners(action: (T) -> Unit) {
        listener?.let(action)
    }
}
