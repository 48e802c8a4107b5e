/*
 * Coroutine context element carrying a mutable flag, off by default, found by its key.
 */
package app.core

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ContextFlag : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ContextFlag>

    var enabled = false
}
