/*
 * Declares a suspending collect that hands values of type T to an Emitter.
 */
package app.core

interface Collectable<out T>{

    public suspend fun collect(emitter: Emitter<T>)

}
