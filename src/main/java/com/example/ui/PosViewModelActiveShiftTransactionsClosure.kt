/*
 * Keeps only the transactions stamped inside the given shift, from openedAt up to closedAt when it
 * is set. With no shift, it returns an empty list.
 */
package com.example.ui

import com.example.data.model.ShiftEntity
import com.example.data.model.TransactionEntity

internal class PosViewModelActiveShiftTransactionsClosure :
    suspend (ShiftEntity?, List<TransactionEntity>) -> List<TransactionEntity> {
    override suspend fun invoke(
        activeShift: ShiftEntity?,
        allTransactions: List<TransactionEntity>
    ): List<TransactionEntity> {
        if (activeShift == null) return emptyList()
        return allTransactions.filter {
            // Both bounds are inclusive, and an open shift has no upper limit.
            it.timestamp >= activeShift.openedAt &&
                (activeShift.closedAt == null || it.timestamp <= activeShift.closedAt)
        }
    }
}
