/*
 * An open subclass of JobNodeRoot with no members, extended by SupervisorJob.
 */
package app.core

open class BaseJobNode : JobNodeRoot()
