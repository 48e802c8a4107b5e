/*
 * Holds one empty array of Unit continuations as a static field.
 */
package app.core

import kotlin.coroutines.Continuation

internal object EmptyContinuations {

    @JvmField
    val emptyBlocks: Array<Continuation<Unit>> = emptyArray()
}
