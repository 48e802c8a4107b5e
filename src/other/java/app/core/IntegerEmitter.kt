/*
 * Declares a Collectable of Int with no members of its own.
 */
package app.core

class IntegerEmitter : Collectable<Int>
