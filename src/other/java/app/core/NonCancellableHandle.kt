/*
 * A job handle whose onChildCancelled returns false.
 */
package app.core

internal class NonCancellableHandle(job: Job?) : JobCancellable(job) {
    override fun onChildCancelled(cause: Throwable) = false
}
