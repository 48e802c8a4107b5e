/*
 * A context element and Throwable-to-Unit function whose subclasses supply handle.
 */
package app.core

internal abstract class ErrorHandler : AbstractContextElement(), ResultSupplier<Throwable, Unit> {

    abstract fun handle(cause: Throwable)
}
