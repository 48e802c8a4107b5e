/*
 * Emitter that ignores every value passed to either emit method.
 */
package app.core

class ObjectCollector : Emitter<Any?> {
    override fun onEmit(value: Any?) {}

  override suspend fun emit(value: Any?) {}
}
