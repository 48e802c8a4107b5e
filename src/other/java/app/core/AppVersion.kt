/*
 * Reports the fixed version 1.6.21 as a new Version object on each call.
 */
package app.core

object AppVersion {
    @JvmStatic
    fun getVersion(): Version {
        return Version(major = 1, minor = 6, patch = 21)
    }
}
