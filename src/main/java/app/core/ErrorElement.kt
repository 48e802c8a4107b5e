/*
 * Coroutine context element that carries a Throwable, retrievable through its companion key.
 */
package app.core

import kotlin.coroutines.CoroutineContext

internal class ErrorElement(val error: Throwable) : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ErrorElement>

    override val key: CoroutineContext.Key<*> = Key
}
