/*
 * An open job type extending BaseJobNode that adds nothing here.
 */
package app.core

open class SupervisorJob : BaseJobNode()
