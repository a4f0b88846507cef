/*
 * Produces a PDF through onExportPdf and shares it as application/pdf via
 * FinancialExportHelper.shareFile, tracking progress in isExporting and exportStatusText. Any
 * exception from export or sharing clears isExporting and shows a long toast without calling
 * onDismiss.
 */
package com.example.ui.components

import java.io.File

suspend fun sharePdfReport(
    context: android.content.Context,
    title: String,
    onDismiss: () -> Unit,
    isExporting: androidx.compose.runtime.MutableState<Boolean>,
    exportStatusText: androidx.compose.runtime.MutableState<String>,
    onExportPdf: suspend () -> File
) {
    isExporting.value = true
    exportStatusText.value = "Rendering A4 PDF Document..."
    try {
        // withContext switches back to the caller's context once onExportPdf returns.
        val pdfFile = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            onExportPdf()
        }
        isExporting.value = false
        android.widget.Toast.makeText(context, "PDF Report generated!", android.widget.Toast.LENGTH_SHORT).show()
        com.example.util.FinancialExportHelper.shareFile(context, pdfFile, "application/pdf", "Share $title (PDF)")
        onDismiss()
    } catch (e: Exception) {
        isExporting.value = false
        android.widget.Toast.makeText(context, "PDF Export failed: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
    }
}
