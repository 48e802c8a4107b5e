/*
 * Mutable collection type fixed to Item elements, with no members of its own.
 */
package app.core

public interface ItemCollection : MutableCollection<Item>
