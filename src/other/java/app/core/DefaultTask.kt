/*
 * Open subclass of TaskBase that adds no members, so it can be extended.
 */
package app.core

open class DefaultTask : TaskBase()
