package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Returns a new [SdkScope] for [context], adding a new [Job] when [context] has none.
 *
 * @see cancelScope
 * @see runInScope
 */
internal fun SdkScope(
    context: CoroutineContext
): SdkScope {
    // A Job already in the context is kept, so cancelScope cancels it. Otherwise a fresh Job makes
    // every scope from here cancellable.
    val combinedContext = when (context[Job]) {
        null -> context + Job()
        else -> context
    }

    return ContextScope(combinedContext)
}

/**
 * Returns a new [SdkScope] that wraps a new [SupervisorJob] and has [DefaultDispatcher.get] default dispatcher.
 *
 * @see cancelScope
 * @see runInScope
 */
internal fun createDefaultScope(): SdkScope {
    // SupervisorJob, so one failing child does not cancel its siblings.
    return ContextScope(SupervisorJob() + DefaultDispatcher.get())
}

/** Cancels the [Job] of this [SdkScope]'s coroutine context. */
internal fun SdkScope.cancelScope(exception: CancellationException? = null) {
    // Throws IllegalStateException for a scope whose context holds no Job.
    val job = checkNotNull(coroutineContext[Job]) {
        "Scope cannot be cancelled because it does not have a job: $this"
    }

    job.cancel(exception)
}

/** Creates a new scope bound to the caller's continuation, calls [block] in it and returns the result. */
internal suspend fun <R> runInScope(
    block: suspend SdkScope.() -> R
): R = suspendCoroutineUninterceptedOrReturn { continuation ->
    val coroutine = ScopedCoroutine(continuation.context, continuation)
    // Runs block at once in the caller's frame. A result that did not suspend is returned
    // directly.
    val result = coroutine.startInPlaceOrReturn(coroutine, block)
    if (result === COROUTINE_SUSPENDED) {
        probeSuspended(continuation)
    }
    result
}

/** Returns `true` if this [SdkScope]'s [Job] is still active (has not completed and was not cancelled yet). */
public val SdkScope.isActive: Boolean
    get() = coroutineContext[Job]?.isActive ?: true

/**
 * Adds [context] to this [SdkScope]'s [CoroutineContext] to create a new [SdkScope].
 */
internal operator fun SdkScope.plus(context: CoroutineContext): SdkScope {
    // Keys in context replace the same keys in this scope, for example a new Job.
    return ContextScope(coroutineContext + context)
}
