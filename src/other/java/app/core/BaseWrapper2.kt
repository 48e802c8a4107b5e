/*
 * Declares an open DefaultTask subclass that adds no members of its own.
 */
package app.core

open class BaseWrapper2 : DefaultTask()
