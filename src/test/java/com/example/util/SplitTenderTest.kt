/*
 * Tests split-tender arithmetic, the round trip of split details through formatSplitDetails and
 * parseSplitAmounts, and CurrencyHelper formatting.
 */
package com.example.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplitTenderTest {

    @Test
    fun splitTenderIsBalancedStoredAndReadBack() {
        val split = SplitTenderBreakdown(cashPortion = 380.0, secondaryMethod = "UPI", secondaryAmount = 120.0,
            secondaryRef = "UPI-1", cashTendered = 500.0, totalDue = 500.0)
        // 380.00 cash + 120.00 UPI equals the 500.00 due.
        assertTrue(split.isBalanced)
        // Change is cash tendered minus the cash portion: 500 − 380 = 120.
        assertEquals(120.0, split.changeDue, 0.001)
        val details = SplitPaymentHelper.formatSplitDetails(split)
        assertEquals(mapOf("Cash" to 380.0, "UPI" to 120.0), SplitPaymentHelper.parseSplitAmounts(details))

        val under = split.copy(secondaryAmount = 50.0)
        assertFalse(under.isBalanced)
        assertTrue(under.isUnderAllocated)
        // 500 − (380 + 50) = 70 still to allocate.
        assertEquals(70.0, under.remainingDue, 0.001)
    }

    @Test
    fun amountsFormatForTwoCurrencies() {
        assertEquals("₹1,234.50", CurrencyHelper.format(1234.5, "₹"))
        // The minus sign goes before the symbol, zero decimals drop the fraction, and the space
        // follows the symbol.
        assertEquals("-CA$ 10", CurrencyHelper.format(-10.0, "CA$", decimals = 0, spaceAfterSymbol = true))
    }
}
