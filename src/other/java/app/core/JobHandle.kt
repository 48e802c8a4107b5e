package app.core

/**
 * Handler node registered on a [ParentJob]; disposing it removes it from that job.
 */
internal abstract class JobHandle : ErrorHandler(), Disposable, NodeHolder {

    /** The job this handle is registered on. */
    lateinit var job: ParentJob

    /**
     * A handle is always active and holds no node list of its own.
     */
    override val isActive: Boolean
        get() = true
    override val list: NodeList?
        get() = null

    /**
     * job must be set before dispose or toString. Otherwise lateinit throws
     * UninitializedPropertyAccessException.
     */
    override fun dispose() { job.removeHandle(this) }
    override fun toString(): String = "${DebugStrings.className(this)}@${DebugStrings.hexId(this)}[job@${DebugStrings.hexId(job)}]"
}
