/*
 * Suspending block that ends a bulk import with the given summary: it stores the summary as the
 * last import summary, clears the importing flag, then hands the summary to the optional callback.
 */
package com.example.ui

import com.example.util.ProductImportExportHelper
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelImportProductsFromCsvSuccessClosure(
    private val viewModel: PosViewModel,
    private val summary: ProductImportExportHelper.ImportSummary,
    private val onComplete: ((ProductImportExportHelper.ImportSummary) -> Unit)?
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        viewModel._lastImportSummary.value = summary
        // The flag is cleared before the callback runs, so a callback that reads the state sees
        // the import as finished.
        viewModel._isBulkImporting.value = false
        return onComplete?.invoke(summary)
    }
}
