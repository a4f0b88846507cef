/*
 * Suspending block that passes an existing shift to the optional onOpened callback, and returns
 * null instead of Unit when no callback is set.
 */
package com.example.ui

import com.example.data.model.ShiftEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelOpenShiftExistingClosure(
    private val onOpened: ((ShiftEntity) -> Unit)?,
    private val existing: ShiftEntity
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        onOpened?.invoke(existing)
}
