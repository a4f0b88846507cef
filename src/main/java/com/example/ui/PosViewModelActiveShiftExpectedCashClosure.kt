/*
 * Works out the cash expected in the drawer: opening float plus manual pay-ins and sale cash,
 * minus manual pay-outs and cash refunds, never below zero.
 */
package com.example.ui

import com.example.data.model.CashMovementEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.TransactionEntity
import com.example.util.SplitPaymentHelper

internal class PosViewModelActiveShiftExpectedCashClosure :
    suspend (ShiftEntity?, List<TransactionEntity>, List<CashMovementEntity>) -> Double {
    override suspend fun invoke(
        activeShift: ShiftEntity?,
        activeTransactions: List<TransactionEntity>,
        activeCashMovements: List<CashMovementEntity>
    ): Double {
        // With no shift, the float counts as 0.
        val openFloat = activeShift?.openingFloat ?: 0.0
        // Pay-ins whose reason starts with "POS Sale" are left out here
        val manualPayIns = activeCashMovements
            .filter { it.type == "PAY_IN" && !it.reason.startsWith("POS Sale") }
            .sumOf { it.amount }
        // Cash refund pay-outs are left out too; the refunds below already take that cash out.
        val manualPayOuts = activeCashMovements
            .filter { it.type == "PAY_OUT" && !it.reason.startsWith("Cash Refund") }
            .sumOf { it.amount }
        val cashPaymentsFromActiveSales = activeTransactions
            .filter { !it.isRefund }
            .sumOf { SplitPaymentHelper.getCashAmount(it) }
        // Abs turns each refund total into a positive amount to subtract, even if it is stored as
        // negative.
        val activeCashRefunds = activeTransactions
            .filter { it.isRefund && it.paymentType == "Cash" }
            .sumOf { Math.abs(it.total) }
        // Example: float 100, pay-ins 20, sale cash 50, pay-outs 30 and refunds 200 give -60,
        // which is returned as 0.
        return (openFloat + manualPayIns + cashPaymentsFromActiveSales - manualPayOuts - activeCashRefunds)
            .coerceAtLeast(0.0)
    }
}
