/*
 * A Collectable of Any whose collect returns without emitting anything.
 */
package app.core

internal class EmptyReceiver : Collectable<Any> {

    override suspend fun collect(collector: ValueConsumer<Any>) {
    }
}
