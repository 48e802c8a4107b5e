/*
 * Pairs a revenue amount with its currency code, as Ad.revenue.
 */
package com.ixtafen.sdkx

data class AdRevenue(
    val value: Double,
    val currencyCode: String,
)
