/*
 * Links a child to ownerJob(). It reports ownerJob as parent, forwards child cancellation to it
 * and, when invoked, notifies job with it.
 */
package app.core

internal class ParentJobHandler(@JvmField val job: ParentJobHandle) : CancelHandler(), ChildHandle {
    override val parent: Job?
        get() = ownerJob()

    override fun childCancelled(cause: Throwable): Boolean = ownerJob().onChildCancelled(cause)

    override fun invoke(cause: Throwable?) = job.onChildCompleted(ownerJob())
}
