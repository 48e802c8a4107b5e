/*
 * A GenericCallback over Any whose callback body is empty.
 */
package app.core

class EmptyObjectSink : GenericCallback<Any> {
    override fun callback(result: Any?) {
    }
}
