/*
 * The singleton default dispatcher, which refuses to close. Its IO dispatcher takes parallelism
 * from a system property, defaulting to IntRanges.atLeast of 64 and the processor count.
 */
package app.core

internal object DefaultDispatcher : Dispatcher() {
    // IO dispatcher backed by this dispatcher.
    val io = isIo(this, SystemProps.intProperty(
            "kotlinx.coroutines.io.parallelism",
            IntRanges.atLeast(64, SystemProps.availableProcessors())
    ), "Dispatchers.IO", 1)

    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }
    override fun toString(): String = "Dispatchers.Default"
}
