package com.example.util

/**
 * A single statistics trend entry: a label with its count and amount.
 */
data class StatisticsTrendItem(
    val label: String,
    val count: Int,
    val amount: Double
)
