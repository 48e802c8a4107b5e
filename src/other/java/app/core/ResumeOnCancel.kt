/*
 * When invoked, passes the cancellation cause of the current job to the wrapped task's
 * parentCancelled.
 */
package app.core

internal class ResumeOnCancel(
    @JvmField val continuation: CancellableTask<*>
) : CancellationHandler() {
    override fun invoke(cause: Throwable?) { continuation.parentCancelled(continuation.cancellationCause(job())) }
}
