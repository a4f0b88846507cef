package com.example.ui

/**
 * Example: revenue 200, cost 150 gives 25; cost above revenue clamps to 0.
 */
internal class PosViewModelInventoryGrossMarginPercentClosure : suspend (Double, Double) -> Double {
    // Margin is clamped to 0..100; no revenue means no margin
    override suspend fun invoke(revenue: Double, cost: Double): Double =
        if (revenue > 0.0) ((revenue - cost) / revenue * 100.0).coerceIn(0.0, 100.0) else 0.0
}
