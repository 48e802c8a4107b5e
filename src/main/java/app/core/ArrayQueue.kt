/*
 * FIFO queue on a circular array whose indices wrap by bitmask, so the capacity must stay a power
 * of two; addLast writes at tail, and removeFirstOrNull clears and reads at head.
 */
package app.core

open class ArrayQueue<T : Any> {

    internal var elements = arrayOfNulls<Any?>(MIN_CAPACITY)

    internal var head: Int = 0
    internal var tail: Int = 0

    internal fun addLast(element: T) {
        elements[tail] = element
        tail = (tail + 1) and (elements.size - 1)
        // When tail reaches head the buffer is full; growing at once keeps head == tail meaning
        // empty.
        if (tail == head) grow()
    }

    internal fun grow() {
        val elements = elements
        val n = elements.size
        val newElements = arrayOfNulls<Any?>(n shl 1)
        elements.copyInto(newElements, 0, head)
        elements.copyInto(newElements, n - head, 0, head)
        this.elements = newElements
        head = 0
        tail = n
    }

    internal fun isEmpty(): Boolean = head == tail

    @Suppress("UNCHECKED_CAST")
    internal fun removeFirstOrNull(): T? {
        if (head == tail) return null
        val elements = elements
        val element = elements[head]
        // Clearing the slot drops the queue's reference to the removed element.
        elements[head] = null
        head = (head + 1) and (elements.size - 1)
        return element as T
    }
}

private const val MIN_CAPACITY = 16
