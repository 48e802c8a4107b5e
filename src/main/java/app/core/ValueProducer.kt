/*
 * A Collectable of T that adds no members of its own.
 */
package app.core

public interface ValueProducer<out T> : Collectable<T>
