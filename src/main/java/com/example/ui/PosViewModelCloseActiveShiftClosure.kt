/*
 * Passes the closed shift to the optional callback; a null callback does nothing, and the
 * coroutine scope argument goes unused.
 */
package com.example.ui

import com.example.data.model.ShiftEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelCloseActiveShiftClosure(
    private val onClosed: ((ShiftEntity) -> Unit)?,
    private val closedShift: ShiftEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onClosed?.invoke(closedShift)
    }
}
