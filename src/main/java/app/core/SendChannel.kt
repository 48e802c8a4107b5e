/*
 * The sending side of a channel: a suspending send, and a close with an optional cause that
 * returns a Boolean.
 */
package app.core

public interface SendChannel<in E> {

    public suspend fun send(element: E)

    public fun close(cause: Throwable? = null): Boolean
}
