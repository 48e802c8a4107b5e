/*
 * A GenericCallback over Any whose callback ignores its result.
 */
package app.core

class EmptyObjectCallback : GenericCallback<Any> {
    override fun callback(result: Any?) {
    }
}
