/*
 * Reports a failed database backup to the error callback, using the exception's localized message
 * or a fixed fallback text when that message is null.
 */
package com.example.ui

import kotlinx.coroutines.CoroutineScope

internal class PosViewModelExportCompleteDatabaseBackupErrorClosure(
    private val onError: (String) -> Unit,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onError.invoke(e.localizedMessage ?: "Failed to generate database backup")
    }
}
