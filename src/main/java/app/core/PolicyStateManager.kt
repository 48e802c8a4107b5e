/*
 * A process-wide singleton remembers the last PersistentLong that the consent dialog saved.
 * PolicyRepository reads its current value, and Checker tests flag bits in it. Before any save the
 * value reads 0, so every check with a non-zero mask fails.
 */
package app.core

/** Holds the policy state that the consent dialog saved last. */
class PolicyStateManager private constructor() {
    private var state: PersistentLong? = null

    fun save(state: PersistentLong) {
        this.state = state
    }

    /** The saved state's current value, 0 when none was saved. */
    fun getValue(): Long = state?.getValue() ?: 0L

    companion object {
        private val instance = PolicyStateManager()

        @JvmStatic
        fun getInstance(): PolicyStateManager = instance
    }
}

/** Where the policy checks read the saved policy state. */
object PolicyRepository {
    @JvmStatic
    fun get(): Long = PolicyStateManager.getInstance().getValue()
}

/** Checks of flag bits in a saved state. */
object Checker {
    /** True when every bit of mask is set in value. */
    fun check(value: Long, mask: Long): Boolean = value and mask == mask
}
