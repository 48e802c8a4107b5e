/*
 * Declares an Emitter that accepts any value and adds no members.
 */
package app.core

class ObjectEmitter : Emitter<Any>
