/*
 * Backed by a CopyOnWriteArrayList: each change copies the list and each pass walks a snapshot, so
 * a listener added or removed during a pass counts from the next pass on.
 */
package app.core

import java.util.concurrent.CopyOnWriteArrayList

/** Listeners that may be added and removed while they are being told. */
class ListenerRegistry<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        // Duplicates are skipped, so a listener is told once per pass however often it is added.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun notifyListeners(action: (T) -> Unit) {
        for (listener in listeners) action(listener)
    }
}
