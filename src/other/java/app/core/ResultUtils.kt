/*
 * Converts between Kotlin Result and a raw state in which failures are wrapped in Failure.
 */
package app.core

import kotlin.coroutines.Continuation

internal object ResultUtils {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    @PublishedApi
    internal fun <T> toResult(result: Any?, continuation: Continuation<in T>): Result<T> =
            if (result is Failure)
                Result.failure(result.exception)
            else
                Result.success(result as T)

    @JvmStatic
    @PublishedApi
    internal fun <T> wrapException(result: Result<T>, continuation: CancellableContinuation<*>): Any? {
        val exception = result.exceptionOrNull()
        return if (exception != null) {
            Failure(exception)
        } else result.getOrNull()
    }

    @JvmStatic
    @PublishedApi
    internal fun <T> withCancellation(result: Result<T>, onCancellation: ((Throwable) -> Unit)? = null): Any? {
        val exception = result.exceptionOrNull()
        return if (exception == null) {
            if (onCancellation != null)
                CompletedWithCancellation(result.getOrNull(), onCancellation)
            else
                result.getOrNull()
        } else
            Failure(exception)
    }
}
