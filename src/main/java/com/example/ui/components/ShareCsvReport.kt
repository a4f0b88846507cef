/*
 * Produces a CSV file through onExportCsv and passes it to FinancialExportHelper.shareFile,
 * publishing progress through isExporting and exportStatusText. onDismiss runs only when the
 * export and the share call both finish without an exception.
 */
package com.example.ui.components

import java.io.File

suspend fun shareCsvReport(
    context: android.content.Context,
    title: String,
    onDismiss: () -> Unit,
    isExporting: androidx.compose.runtime.MutableState<Boolean>,
    exportStatusText: androidx.compose.runtime.MutableState<String>,
    onExportCsv: suspend () -> File
) {
    isExporting.value = true
    exportStatusText.value = "Exporting CSV Spreadsheet..."
    try {
        // Only the export itself runs on the IO dispatcher; the toast and share call that follow
        // resume in the caller's context.
        val csvFile = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            onExportCsv()
        }
        isExporting.value = false
        android.widget.Toast.makeText(context, "CSV Spreadsheet generated!", android.widget.Toast.LENGTH_SHORT).show()
        com.example.util.FinancialExportHelper.shareFile(context, csvFile, "text/csv", "Share $title (CSV)")
        onDismiss()
    } catch (e: Exception) {
        isExporting.value = false
        android.widget.Toast.makeText(context, "CSV Export failed: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
    }
}
