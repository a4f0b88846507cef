/*
 * Estimates the cash that should be in the drawer: manual floats and pay-ins plus cash taken in
 * sales, minus pay-outs and cash refunds, floored at zero.
 */
package com.example.ui

import com.example.data.model.CashMovementEntity
import com.example.data.model.TransactionEntity
import com.example.util.SplitPaymentHelper
import kotlin.math.abs

internal class PosViewModelExpectedCashInDrawerClosure :
    suspend (List<TransactionEntity>, List<CashMovementEntity>) -> Double {
    override suspend fun invoke(
        visibleTransactions: List<TransactionEntity>,
        visibleMovements: List<CashMovementEntity>
    ): Double {
        // Movements whose reason starts with "POS Sale" are left out here, because sale cash is
        // counted from the transactions below.
        val manualMoneyIn = visibleMovements
            .filter { movement ->
                (movement.type == "FLOAT" || movement.type == "PAY_IN") &&
                    !movement.reason.startsWith("POS Sale")
            }
            .sumOf { it.amount }
        // Cash refund pay-outs are left out; cashRefunds below already counts them.
        val payOut = visibleMovements
            .filter { it.type == "PAY_OUT" && !it.reason.startsWith("Cash Refund") }
            .sumOf { it.amount }
        val cashSales = visibleTransactions
            .filterNot { it.isRefund }
            .sumOf { SplitPaymentHelper.getCashAmount(it) }
        // Only refunds paid in "Cash" count, and abs makes each one subtract whatever the sign of
        // its stored total.
        val cashRefunds = visibleTransactions
            .filter { it.isRefund && it.paymentType == "Cash" }
            .sumOf { abs(it.total) }
        // Example: 100 float + 250 cash sales - 30 pay-out - 40 cash refunds gives 280, and a
        // negative result becomes 0.
        return (manualMoneyIn + cashSales - payOut - cashRefunds).coerceAtLeast(0.0)
    }
}
