/*
 * Returns subtotal minus discount plus tax, floored at zero. For example, 10 - 15 + 1 gives 0.
 */
package com.example.ui

internal class PosViewModelCartTotalClosure : suspend (Double, Double, Double) -> Double {
    override suspend fun invoke(subtotal: Double, cartDiscount: Double, tax: Double): Double {
        return (subtotal - cartDiscount + tax).coerceAtLeast(0.0)
    }
}
