package com.example.util

import kotlin.math.abs

/**
 * Multi-method tender breakdown helper
 *
 * cashPortion    — amount applied from cash (may differ from actual tendered
 *                  if the customer is giving over-the-bill and needs change)
 * cashTendered   — actual physical cash handed over; change = tendered - cashPortion
 * secondaryAmount — amount charged to the non-cash method
 */
data class SplitTenderBreakdown(
    val cashPortion: Double = 0.0,
    val secondaryMethod: String = "UPI",
    val secondaryAmount: Double = 0.0,
    val secondaryRef: String = "",
    val cashTendered: Double = 0.0,           // actual cash note value handed over
    val totalDue: Double = 0.0                // the bill total
) {
    /**
     * e.g. tendered 500, cashPortion 380 gives change 120.
     */
    val changeDue: Double
        get() = (cashTendered - cashPortion).coerceAtLeast(0.0)

    val totalAllocated: Double
        get() = cashPortion + secondaryAmount

    val remainingDue: Double
        get() = (totalDue - totalAllocated).coerceAtLeast(0.0)

    val overDue: Double
        get() = (totalAllocated - totalDue).coerceAtLeast(0.0)

    /**
     * Within one paisa either way counts as matched; a zero or negative total is never balanced.
     */
    val isBalanced: Boolean
        get() = totalDue > 0.0 && abs(totalAllocated - totalDue) < 0.01

    /**
     * The 0.01 tolerance keeps rounding noise from flagging over or under allocation, so a
     * near-match is neither over nor under.
     */
    val isOverAllocated: Boolean
        get() = totalAllocated > totalDue + 0.01

    val isUnderAllocated: Boolean
        get() = totalAllocated < totalDue - 0.01

    /** What is still to allocate; negative when the tenders exceed the bill. */
    val remainder: Double
        get() = totalDue - totalAllocated

    companion object {
        /** A breakdown of [total] paid as [cash] plus [secondary] on the default secondary method. */
        fun of(total: Double, cash: Double, secondary: Double) =
            SplitTenderBreakdown(cashPortion = cash, secondaryAmount = secondary, totalDue = total)
    }
}
