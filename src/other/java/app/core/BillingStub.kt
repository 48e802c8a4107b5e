/*
 * Declares BillingStub as an Emitter<Any> with a module-internal constructor.
 */
package app.core

class BillingStub internal constructor(): Emitter<Any>
