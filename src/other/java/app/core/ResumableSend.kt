/*
 * Send node carrying a value for a suspended sender. tryClaim attempts to resume the continuation
 * and returns null if that fails, and invoke then completes the resumption.
 */
package app.core

import kotlinx.coroutines.CancellableContinuation

internal open class ResumableSend<E>(@JvmField val value: E, private val continuation: CancellableContinuation<Unit>) : SelectNodeBase() {
    override fun toString(): String = DebugText.simpleName(this) + '@' + DebugText.hexHash(this) + '(' + result.toString() + ')'

    override fun invoke() = continuation.completeResume(Symbols.RESUMED)

    override val result: E
        get() = value

    override fun tryClaim(token: LinkedNode.Prepare?): Token? {
        if (continuation.tryResume(Unit, null) == null) return null
        return Symbols.RESUMED
    }
}
