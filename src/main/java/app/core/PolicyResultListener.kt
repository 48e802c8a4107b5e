/*
 * Each outcome of the consent dialog has its own method, so implementers react without checking a
 * code.
 */
package app.core

/** Hears how the consent dialog ended: accepted, or left through Exit. */
interface PolicyResultListener {
    fun onAccept()
    fun onExit()
}
