/*
 * For each source element that is non-negative and at least startWith, emits the counts from 0 up
 * to but excluding that element; for example, element 3 emits 0, 1, 2.
 */
package app.core

class LongFlow(private val source: List<Long>,  private val startWith: Long) : Collectable<Long> {

  override suspend fun collect(emitter: Emitter<Long>) {
    source.forEachIndexed { index, element ->
      if(element < startWith || element < 0){
        return@forEachIndexed
      }
      if(index == 0){
        repeat(element.toInt()){
          emitter.onEmit(it.toLong())
        }
      }else{
        repeat(element.toInt()){
          emitter.onEmit(it.toLong())
        }
      }
    }
  }
}
