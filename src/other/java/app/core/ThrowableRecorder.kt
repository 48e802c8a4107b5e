/*
 * Attaches a suppressed exception to its cause with Throwable.addSuppressed when the SDK level is
 * KITKAT or higher, or unknown, and otherwise defers to the superclass.
 */
package app.core

import android.os.Build

internal open class ThrowableRecorder : SuppressionRecorder() {

    override fun recordSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        if (isAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.recordSuppressed(cause, exception)
        }
    }

    /** An unknown SDK level counts as new enough. */
    fun isAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    private object SdkVersion {
        /**
         * Read once by reflection; a missing class, failed read, non-Int or a value of 0 or below
         * all give null.
         */
        val sdkInt: Int? = try {
            val buildClass = Class.forName("android.os.Build\$VERSION")
            buildClass.getField("SDK_INT").get(null) as? Int
        } catch (t: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
