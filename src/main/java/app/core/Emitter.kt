/*
 * Declares a suspending emitter that also has a plain callback.
 */
package app.core

interface Emitter<in T> {

    suspend fun emit(t: T)
    fun onEmit(value: T)
}
