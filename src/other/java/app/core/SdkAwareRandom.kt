package app.core

import kotlin.random.Random

open class SdkAwareRandom : DefaultRandomSource() {
    private fun isSdkAtLeast(requiredVersion: Int): Boolean {
        // An unknown SDK level counts as satisfied, so runtimes other than Android take the API 24
        // path.
        val sdkInt = BuildVersion.SDK_INT ?: return true
        return sdkInt >= requiredVersion
    }

    override fun newRandom(): Random {
        return if (isSdkAtLeast(24)) Api24Random() else super.newRandom()
    }

    // Android SDK level read by reflection; null where it cannot be read or is not positive.
    object BuildVersion {
        @JvmField
        val SDK_INT: Int? = (try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        })?.takeIf { it > 0 }
    }
}
