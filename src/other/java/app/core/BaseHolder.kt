/*
 * Open subclass of HolderBase that adds no members of its own.
 */
package app.core

open class BaseHolder : HolderBase() {
}
