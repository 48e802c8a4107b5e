/*
 * A GenericCallback over Any that does nothing when called.
 */
package app.core

class EmptyObjectTask : GenericCallback<Any> {
    override fun callback(result: Any?) {
    }
}
