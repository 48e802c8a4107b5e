/*
 * Finds the last term of a stepped progression: clampToProgression(0, 10, 3) subtracts modDistance
 * 1 from 10, giving 9, the last of 0, 3, 6, 9.
 */
package app.core

internal fun modDistance(subtrahend: Int, minuend: Int, step: Int): Int {
    return floorMod(floorMod(subtrahend, step) - floorMod(minuend, step), step)
}

fun clampToProgression(value: Int, end: Int, step: Int): Int {
    if (step > 0) {
        return end - (if (value >= end) 0 else modDistance(end, value, step))
    } else if (step < 0) {
        return end + (if (value <= end) 0 else modDistance(value, end, -step))
    }
    throw IllegalArgumentException("Step is zero.")
}

/**
 * Shifts a negative remainder up by y, so the result stays in 0 until y for positive y.
 */
internal fun floorMod(x: Int, y: Int): Int {
    val mod = x % y
    return if (mod < 0) mod + y else mod
}
