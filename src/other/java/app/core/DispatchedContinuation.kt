/*
 * A continuation that resumes its delegate while managing thread-context state stored through
 * claim.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * ContextMarker is added only when it is absent from the context, so the key is never stacked
 * twice. dispatchResume first restores and clears any state stored by claim. It then maps the raw
 * result to a Result and switches the thread state for the delegate's context. After resuming, it
 * restores that state only when nothing was claimed or releaseClaim confirms the claim was still
 * held.
 */
internal class DispatchedContinuation<in T>(
        context: CoroutineContext,
        continuation: Continuation<T>
) : AbstractContinuation<T>(if (context[ContextMarker] === null) context + ContextMarker else context, continuation) {

    private var reusableContext: CoroutineContext? = null
    private var reusableValue: Any? = null

    override fun dispatchResume(result: Any?) {
        val context = reusableContext
        val value = reusableValue

        if (context != null) {
            ThreadState.restore(context, value)
            reusableContext = null
            reusableValue = null
        }

        val resumeResult = ResultUtils.toResult(result, continuation)
        val collectContext = continuation.context

        val collectThreadContext = ThreadState.update(collectContext, null)
        val claimed = if (collectThreadContext !== ThreadState.NONE) CoroutineUtils.claimContinuation(continuation, collectContext, collectThreadContext) else null
        try {
            continuation.resumeWith(resumeResult)
        } finally {
            if (claimed == null || claimed.releaseClaim()) {
                ThreadState.restore(collectContext, collectThreadContext)
            }
        }
    }

    /**
     * Returns true only if a context was stored, clearing both fields. A second call therefore
     * returns false.
     */
    fun releaseClaim(): Boolean {
        return reusableContext?.apply {
            reusableContext = null
            reusableValue = null
        } != null
    }

    fun claim(context: CoroutineContext, value: Any?) {
        reusableContext = context
        reusableValue = value
    }
}
