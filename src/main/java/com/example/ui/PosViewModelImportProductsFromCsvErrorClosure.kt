/*
 * Suspending block that ends a bulk import with the given error summary: it stores the summary as
 * the last import summary, clears the bulk-importing flag, then passes the summary to the optional
 * callback.
 */
package com.example.ui

import com.example.util.ProductImportExportHelper
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelImportProductsFromCsvErrorClosure(
    private val viewModel: PosViewModel,
    private val errorSummary: ProductImportExportHelper.ImportSummary,
    private val onComplete: ((ProductImportExportHelper.ImportSummary) -> Unit)?
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        viewModel._lastImportSummary.value = errorSummary
        viewModel._isBulkImporting.value = false
        // Returns null when no callback was given, which is why the result type is Unit?.
        return onComplete?.invoke(errorSummary)
    }
}
