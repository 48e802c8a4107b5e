/*
 * Both functions always throw UnsupportedOperationException; the first simply delegates to the
 * second.
 */
package app.core

public fun failLocalPropertyReference(): Nothing {
    throwLocalPropertyReference()
}

public fun throwLocalPropertyReference(): Nothing {
    throw UnsupportedOperationException("Not supported for local property reference.")
}
