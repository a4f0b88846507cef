/*
 * Subtracts operating expenses from gross profit with no clamping, so 100 minus 150 gives -50.
 */
package com.example.ui

internal class PosViewModelNetOperatingProfitClosure : suspend (Double, Double) -> Double {
    override suspend fun invoke(grossProfit: Double, operatingExpenses: Double): Double =
        grossProfit - operatingExpenses
}
