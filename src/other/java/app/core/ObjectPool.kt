package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Slots are guarded by this object's monitor. size counts claimed slots, and index is where the
 * next search starts.
 */
internal abstract class ObjectPool<S : Slot<*>> {

    var slots: Array<S?>? = null
        private set
    var size: Int = 0
        private set
    private var index: Int = 0

    private var sizeMonitor: MutableStateFlow<Int>? = null

    /** Claims a free slot, doubling the slot array when every slot is taken. */
    @Suppress("UNCHECKED_CAST")
    fun acquire(): S {
        val acquired: S
        val updatedMonitor: MutableStateFlow<Int>?

        synchronized(this) {
            val oldSlots = slots ?: createSlots(INITIAL_SIZE).also { slots = it }

            var newSlots = oldSlots
            // The array grows before the search, so a free slot always exists. For example, 2
            // claimed of 2 copies to length 4, and the new entries stay null until used.
            if (size >= oldSlots.size) {
                newSlots = oldSlots.copyOf(oldSlots.size * 2)
                slots = newSlots
            }

            var slotIndex = index

            // Circular scan from index. A null entry gets a freshly created slot.
            while (true) {
                val slot = newSlots[slotIndex] ?: createSlot().also { newSlots[slotIndex] = it }

                slotIndex++

                if (slotIndex >= newSlots.size) {
                    slotIndex = 0
                }

                if ((slot as Slot<ObjectPool<S>>).tryClaim(this)) {
                    acquired = slot
                    break
                }
            }

            index = slotIndex
            size++
            updatedMonitor = sizeMonitor
        }

        // The monitor is adjusted after the lock is released.
        if (updatedMonitor != null) {
            MonitorUtil.adjust(updatedMonitor, 1)
        }

        return acquired
    }

    /** Releases [slot] and resumes the continuations that were waiting on it. */
    @Suppress("UNCHECKED_CAST")
    fun release(slot: S) {
        val updatedMonitor: MutableStateFlow<Int>?
        val waiters: Array<Continuation<Unit>?>

        synchronized(this) {
            size--
            updatedMonitor = sizeMonitor

            // An empty pool restarts the scan at slot 0.
            if (size == 0) {
                index = 0
            }

            waiters = (slot as Slot<ObjectPool<S>>).takeWaiters(this)
        }

        // Waiters are resumed outside the lock, so they do not run while the pool is held.
        for (it in waiters) {
            it?.resume(Unit)
        }

        if (updatedMonitor != null) {
            MonitorUtil.adjust(updatedMonitor, -1)
        }
    }

    /** Creates and returns a new [Slot] that can be claimed by this [ObjectPool]. */
    abstract fun createSlot(): S

    /** Creates and returns an array of [Slot]s that can be claimed by this [ObjectPool], of length [size]. */
    abstract fun createSlots(size: Int): Array<S?>

    private companion object {
        const val INITIAL_SIZE = 2
    }
}
