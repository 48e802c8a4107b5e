/*
 * Abstract subclass of WrapperBase that declares no members of its own.
 */
package app.core

abstract class BaseWrapper : WrapperBase()
