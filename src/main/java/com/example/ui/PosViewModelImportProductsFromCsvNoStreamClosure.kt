/*
 * Stores the given summary as the last import result, clears the bulk-importing flag, then passes
 * the summary to the optional callback, whose result is returned.
 */
package com.example.ui

import com.example.util.ProductImportExportHelper
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelImportProductsFromCsvNoStreamClosure(
    private val viewModel: PosViewModel,
    private val errorSummary: ProductImportExportHelper.ImportSummary,
    private val onComplete: ((ProductImportExportHelper.ImportSummary) -> Unit)?
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        viewModel._lastImportSummary.value = errorSummary
        viewModel._isBulkImporting.value = false
        return onComplete?.invoke(errorSummary)
    }
}
