/*
 * Holds a three-part version packed into one integer code, which drives equality, hashing and
 * ordering; the code is computed once at construction, so invalid parts fail there.
 */
package app.core

class Version(@JvmField val major: Int, @JvmField val minor: Int, @JvmField val patch: Int) : Comparable<Version> {
    @JvmField
    val code: Int

    init {
        code = encode(major, minor, patch)
    }

    fun encode(major: Int, minor: Int, patch: Int): Int {
        // Each part must fit one byte, so 1.256.0 throws instead of spilling into the major part.
        if (major !in 0..255 || minor !in 0..255 || patch !in 0..255) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }
        // Packs one byte per part, e.g. 1.2.3 gives 0x010203 = 66051, so codes order like
        // versions.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = other as? Version ?: return false
        // Comparing codes matches hashCode, keeping equal versions in one hash bucket.
        return code == otherVersion.code
    }

    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"
    /**
     * Subtraction cannot overflow, since codes lie within 0..0xFFFFFF.
     */
    override fun compareTo(other: Version): Int = this.code - other.code

    companion object {
        @JvmField
        val current = app.core.current
    }
}
