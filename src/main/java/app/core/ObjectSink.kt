/*
 * Emitter whose two emit methods only read lazyFun and the value, doing nothing with them.
 */
package app.core

class ObjectSink(         private val lazyFun: Any?       ) : Emitter<Any?> {
  override fun onEmit(value: Any?) {
    lazyFun
    value
  }

  override suspend fun emit(value: Any?){
    lazyFun
    value
  }
}
