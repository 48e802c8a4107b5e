/*
 * Sentinel node of a linked list: it never reports itself removed, refuses removal, and isHead is
 * true when next points back to itself.
 */
package app.core

open class ListHead : LinkedListNode() {
    override val isRemoved: Boolean
        get() = false

    fun isHead(): Boolean {
        return next === this
    }

    final override fun remove(): Boolean {
        throw IllegalStateException("head cannot be removed")
    }
}
