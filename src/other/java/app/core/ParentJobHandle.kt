/*
 * A Job that is told of child completion with a JobException.
 */
package app.core

internal interface ParentJobHandle : Job {
    fun onChildCompleted(exception: JobException)
}
