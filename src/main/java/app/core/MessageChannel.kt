/*
 * Declares a channel that accepts any value through a suspending send or through offer.
 */
package app.core

interface MessageChannel {
    public suspend fun send(e: Any?)

    fun offer(element: Any?)
}
