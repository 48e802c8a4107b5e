/*
 * Reaches the standard library's internal SetBuilder to create, freeze or singleton-wrap sets.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import java.util.Collections
import kotlin.collections.builders.SetBuilder

/**
 * Throws ClassCastException unless the set came from createSetBuilder.
 */
fun <E> build(builder: Set<E>): Set<E> {
    return (builder as SetBuilder<E>).build()
}

fun <E> createSetBuilder(capacity: Int): Set<E> {
    return SetBuilder<E>(capacity)
}

fun <T> singletonSet(element: T): Set<T> =
    Collections.singleton(element)
