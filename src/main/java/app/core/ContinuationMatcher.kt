/*
 * A subclass supplies two things for inputs of type F: a test, and the array of Unit continuations
 * tied to each input.
 */
package app.core

import kotlin.coroutines.Continuation

/**
 * matches decides whether an input applies; resolve returns the continuations for that input.
 */
abstract class ContinuationMatcher<F> {
    abstract fun matches(input: F): Boolean

    abstract fun resolve(input: F): Array<Continuation<Unit>>
}
