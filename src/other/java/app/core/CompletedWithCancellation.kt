package app.core

/**
 * A result paired with the handler to run when it is cancelled.
 */
internal data class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: Callback1<Throwable?, Unit>
)
