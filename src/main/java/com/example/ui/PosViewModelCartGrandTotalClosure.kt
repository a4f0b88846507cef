/*
 * Adds the tip to the cart total and floors the sum at zero.
 */
package com.example.ui

internal class PosViewModelCartGrandTotalClosure : suspend (Double, Double) -> Double {
    override suspend fun invoke(total: Double, tip: Double): Double {
        return (total + tip).coerceAtLeast(0.0)
    }
}
