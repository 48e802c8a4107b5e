/*
 * Abstract select node: subclasses give result, invoke and tryClaim; onComplete does nothing by
 * default.
 */
package app.core

internal abstract class SelectNodeBase : AbstractContextElement() {

    abstract val result: Any?

    abstract operator fun invoke()
    abstract fun tryClaim(branch: AbstractContextElement.Branch): ClaimResult
    
    open fun onComplete() {}
}
