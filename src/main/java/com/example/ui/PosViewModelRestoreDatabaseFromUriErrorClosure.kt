/*
 * Hands the error callback the exception's localized message, or a fixed fallback text when the
 * message is null.
 */
package com.example.ui

import kotlinx.coroutines.CoroutineScope

internal class PosViewModelRestoreDatabaseFromUriErrorClosure(
    private val onError: (String) -> Unit,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onError(e.localizedMessage ?: "Failed to restore database")
    }
}
