/*
 * Runs as a suspend block and simply forwards the already computed restore summary to the
 * completion callback, leaving the scope unused.
 */
package com.example.ui

import com.example.util.BackupRestoreSummary
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelRestoreDatabaseFromUriSuccessClosure(
    private val onComplete: (BackupRestoreSummary) -> Unit,
    private val summary: BackupRestoreSummary
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onComplete(summary)
    }
}
