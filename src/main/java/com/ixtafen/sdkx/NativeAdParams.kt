/*
 * Placement options for showNative; layoutId is 0 when omitted.
 */
package com.ixtafen.sdkx

data class NativeAdParams(
    val alignBottom: Boolean,
    val marginVertical: Int,
    val layoutId: Int = 0,
)
