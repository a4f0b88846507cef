/*
 * Suspending block that hands a newly created shift to the optional onOpened callback, and does
 * nothing when that callback is null.
 */
package com.example.ui

import com.example.data.model.ShiftEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelOpenShiftCreatedClosure(
    private val onOpened: ((ShiftEntity) -> Unit)?,
    private val created: ShiftEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onOpened?.invoke(created)
    }
}
