/*
 * Gross profit is revenue minus cost, floored at zero so that a loss shows as 0.
 */
package com.example.ui

internal class PosViewModelGrossProfitClosure : suspend (Double, Double) -> Double {
    override suspend fun invoke(revenue: Double, cost: Double): Double = (revenue - cost).coerceAtLeast(0.0)
}
