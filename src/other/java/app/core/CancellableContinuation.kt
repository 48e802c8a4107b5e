/*
 * Extends Continuation with a cancellation handler, tryResume variants that return Any?, a
 * completeResume that takes a token, and resume methods that take a cancellation callback or a
 * dispatcher.
 */
package app.core

import kotlin.coroutines.Continuation

public interface CancellableContinuation<in T : Any> : Continuation<T> {

    public fun invokeOnCancellation(handler: (Throwable?) -> Unit)

    public fun tryResume(value: T, idempotent: Any? = null): Any?

    public fun tryResume(value: T, idempotent: Any?, onCancellation: (Throwable?) -> Unit): Any?

    public fun resume(value: T, onCancellation: (Throwable?) -> Unit)

    public fun resumeUndispatched(dispatcher: IoDispatcher, value: T)

    public fun completeResume(token: Any)

}
