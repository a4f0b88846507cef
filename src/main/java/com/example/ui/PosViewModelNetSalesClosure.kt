/*
 * Gross sales less returns, floored at zero, so 80 minus 100 gives 0.
 */
package com.example.ui

internal class PosViewModelNetSalesClosure : suspend (Double, Double) -> Double {
    override suspend fun invoke(grossSales: Double, returns: Double): Double =
        (grossSales - returns).coerceAtLeast(0.0)
}
