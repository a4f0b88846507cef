package com.example.util

import com.example.data.model.TransactionEntity
import java.util.Locale

/**
 * Split Tender / Split Payment Details (Multiple Payment Method) Processor.
 * Handles breakdown of split payment string details, automated balances,
 * and individual tender deductions (Voucher, Cash, UPI, Card) safely.
 */
object SplitPaymentHelper {

    /**
     * Formats the split payment details string builder.
     * E.g., "Cash: 7300.00 | UPI: 5000.00 (Ref: UPI-RSZ-455172)"
     */
    fun formatSplitDetails(breakdown: SplitTenderBreakdown): String {
        val refText = if (breakdown.secondaryRef.isNotBlank()) {
            " (Ref: ${breakdown.secondaryRef.trim()})"
        } else ""
        // Locale.US forces '.' as decimal mark so parseSplitAmounts can read the output back.
        return String.format(Locale.US, "Cash: %.2f | %s: %.2f%s", breakdown.cashPortion, breakdown.secondaryMethod, breakdown.secondaryAmount, refText)
    }

    /**
     * Parses split payment details string into a map of method names and amounts.
     * E.g. "Cash: 7300.00 | UPI: 5000.00" -> {"Cash" to 7300.00, "UPI" to 5000.00}
     */
    fun parseSplitAmounts(splitDetails: String): Map<String, Double> {
        if (splitDetails.isBlank()) return emptyMap()
        val result = mutableMapOf<String, Double>()
        // Both "|" and "," separate entries, so a comma inside a reference splits it into another
        // part; parts without ':' are skipped.
        val parts = splitDetails.split("|", ",")
        for (part in parts) {
            // Only the first ':' splits key from value, so "UPI: 5000.00 (Ref: X)" keeps "UPI" as
            // key and "5000.00 (Ref: X)" as value.
            val index = part.indexOf(':')
            if (index != -1) {
                val key = part.substring(0, index).trim()
                val valueStr = part.substring(index + 1).trim()
                // Take the first number in the value, ignoring any trailing text (like Ref: ...)
                val match = Regex("[0-9]+(?:\\.[0-9]+)?").find(valueStr)
                if (match != null) {
                    val value = match.value.toDoubleOrNull() ?: 0.0
                    // Zero or unparsable amounts are dropped, so a method paid 0.00 is absent from
                    // the map rather than mapped to 0.
                    if (value > 0.0) {
                        // A repeated key overwrites the earlier amount; the last one wins.
                        result[key] = value
                    }
                }
            }
        }
        return result
    }

    /**
     * Determines actual cash paid/retained by the store in a transaction.
     */
    fun getCashAmount(tx: TransactionEntity): Double {
        if (tx.isRefund) return 0.0
        if (tx.paymentType == "Cash") {
            return tx.total
        }
        // Entered for any "Split Tender" or when the details mention "Cash". The detail check is
        // case-sensitive, but the key match below ignores case.
        if (tx.paymentType == "Split Tender" || tx.splitPaymentDetails.contains("Cash")) {
            val split = parseSplitAmounts(tx.splitPaymentDetails)
            // Match by key containing "Cash"
            val cashVal = split.entries.find { it.key.contains("Cash", ignoreCase = true) }?.value
            // A parsed cash entry wins over the tendered/change fields.
            if (cashVal != null) return cashVal
            
            // Fallback: cashTendered - changeGiven (if it was cash portion)
            return (tx.cashTendered - tx.changeGiven).coerceIn(0.0, tx.total)
        }
        return 0.0
    }

    /**
     * Determines UPI payment amount in a transaction.
     */
    fun getUpiAmount(tx: TransactionEntity): Double {
        if (tx.isRefund) return 0.0
        // A paymentType holding "UPI" counts as all-UPI only when it isn't "Split Tender".
        if (tx.paymentType.contains("UPI", ignoreCase = true) && tx.paymentType != "Split Tender") {
            return tx.total
        }
        if (tx.paymentType == "Split Tender" || tx.splitPaymentDetails.contains("UPI")) {
            val split = parseSplitAmounts(tx.splitPaymentDetails)
            val upiVal = split.entries.find { it.key.contains("UPI", ignoreCase = true) }?.value
            if (upiVal != null) return upiVal
        }
        return 0.0
    }

    /**
     * Determines Credit/Debit Card payment amount in a transaction.
     */
    fun getCardAmount(tx: TransactionEntity): Double {
        if (tx.isRefund) return 0.0
        if (tx.paymentType.contains("Card", ignoreCase = true) || tx.paymentType.contains("VISA", ignoreCase = true) || tx.paymentType.contains("Master", ignoreCase = true)) {
            // A split tender falls through to the breakdown lookup instead of claiming the whole
            // total.
            if (tx.paymentType == "Split Tender") {
                // handled below in split sections
            } else {
                return tx.total
            }
        }
        if (tx.paymentType == "Split Tender" || tx.splitPaymentDetails.contains("Card") || tx.splitPaymentDetails.contains("VISA")) {
            val split = parseSplitAmounts(tx.splitPaymentDetails)
            val cardVal = split.entries.find { 
                it.key.contains("Card", ignoreCase = true) || it.key.contains("VISA", ignoreCase = true) || it.key.contains("Master", ignoreCase = true)
            }?.value
            if (cardVal != null) return cardVal
        }
        return 0.0
    }

    /**
     * Determines Gift/Store Voucher payment amount in a transaction.
     */
    fun getVoucherAmount(tx: TransactionEntity): Double {
        if (tx.isRefund) return 0.0
        if (tx.paymentType.contains("Voucher", ignoreCase = true) && tx.paymentType != "Split Tender") {
            return tx.total
        }
        // A stored voucherAmount takes priority over any voucher entry in the details string.
        if (tx.voucherAmount > 0.0) {
            return tx.voucherAmount
        }
        // The details are parsed here whatever the paymentType is.
        val split = parseSplitAmounts(tx.splitPaymentDetails)
        val voucherVal = split.entries.find { it.key.contains("Voucher", ignoreCase = true) }?.value
        if (voucherVal != null) return voucherVal
        return 0.0
    }

    /**
     * Auto-balances a split tender order: the cash portion is clamped to the total
     * and the rest is assigned to the secondary method. Returns a balanced breakdown object.
     */
    fun calculateAutoBalancedBreakdown(
        totalDue: Double,
        cashPortion: Double,
        secondaryMethod: String = "UPI",
        cashTendered: Double = cashPortion,
        secondaryRef: String = ""
    ): SplitTenderBreakdown {
        // e.g. total 1000, cash 1200 gives cash 1000, secondary 0; cash 300 gives secondary 700.
        val rawCash = cashPortion.coerceIn(0.0, totalDue)
        // Whatever the cash does not cover goes to the secondary method
        val remaining = (totalDue - rawCash).coerceAtLeast(0.0)
        
        return SplitTenderBreakdown(
            cashPortion = rawCash,
            secondaryMethod = secondaryMethod,
            secondaryAmount = remaining,
            secondaryRef = secondaryRef,
            cashTendered = cashTendered.coerceAtLeast(rawCash),
            totalDue = totalDue
        )
    }
}
