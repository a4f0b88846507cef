/*
 * Describes one currency choice, as listed or detected by CurrencyHelper.
 */
package com.example.util

data class CurrencyInfo(
    val code: String,
    val symbol: String,
    val name: String,
    val decimals: Int = 2,
    val isAutoDetected: Boolean = false
)
