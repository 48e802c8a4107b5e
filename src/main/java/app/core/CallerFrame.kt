/*
 * Links frames into a chain, each naming its caller frame or null.
 */
package app.core

@PublishedApi
internal interface CallerFrame {
    public val callerFrame: CallerFrame?
}
