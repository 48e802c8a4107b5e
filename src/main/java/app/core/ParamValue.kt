/*
 * Holds a string value with an array of filters and an optional pair; equals and hashCode compare
 * the array by content, so two instances with equal filter elements match and hash alike.
 */
package app.core

internal class ParamValue(
    val value: String,
    val filters: Array<String>,
    val abTest: Pair<String, String>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ParamValue

        if (value != other.value) return false
        if (!filters.contentEquals(other.filters)) return false
        if (abTest != other.abTest) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        // contentHashCode matches the contentEquals check used in equals.
        result = 31 * result + filters.contentHashCode()
        result = 31 * result + (abTest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IxtafenParamValue(value=$value, filters=${filters.contentToString()}, abTest=$abTest)"
    }
}
