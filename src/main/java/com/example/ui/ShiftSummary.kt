/*
 * Holds one shift's register figures, timestamped when constructed unless a timestamp is given.
 */
package com.example.ui

/**
 * No total is derived here; callers supply every figure.
 */
data class ShiftSummary(
    val timestamp: Long = System.currentTimeMillis(),
    val openingFloat: Double,
    val cashSales: Double,
    val cardSales: Double,
    val voucherSales: Double,
    val otherSales: Double,
    val totalSales: Double,
    val totalRefunds: Double,
    val netCashIn: Double,
    val payIns: Double,
    val payOuts: Double,
    val expectedCash: Double,
    val transactionsCount: Int
)
