/*
 * Keeps only the cash movements that fall inside the given shift, from its open time up to its
 * close time if it has one. With no shift, it returns an empty list.
 */
package com.example.ui

import com.example.data.model.CashMovementEntity
import com.example.data.model.ShiftEntity

internal class PosViewModelActiveShiftCashMovementsClosure :
    suspend (ShiftEntity?, List<CashMovementEntity>) -> List<CashMovementEntity> {
    override suspend fun invoke(
        activeShift: ShiftEntity?,
        allCashMovements: List<CashMovementEntity>
    ): List<CashMovementEntity> {
        if (activeShift == null) return emptyList()
        return allCashMovements.filter {
            // Both bounds are inclusive. A null closedAt means the shift is still open, so it has
            // no upper limit.
            it.timestamp >= activeShift.openedAt &&
                (activeShift.closedAt == null || it.timestamp <= activeShift.closedAt)
        }
    }
}
