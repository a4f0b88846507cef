/*
 * Hands the generated backup file to the completion callback; the coroutine scope argument is not
 * used.
 */
package com.example.ui

import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class PosViewModelExportCompleteDatabaseBackupSuccessClosure(
    private val onComplete: (File) -> Unit,
    private val file: File
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onComplete.invoke(file)
    }
}
