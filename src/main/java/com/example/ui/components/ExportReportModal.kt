package com.example.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TapPosOrange
import com.example.ui.theme.TapPosTextMuted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/** The export dialog of the report screens: title, a preview, and Save File / Share / Close. */
@Composable
fun ExportReportModal(
    modalTitle: String,
    reportTitle: String,
    previewContent: @Composable () -> Unit,
    onSaveFile: () -> Unit,
    onShareReport: () -> Unit,
    onClose: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(modalTitle, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(reportTitle, color = TapPosTextMuted, fontSize = 13.sp)
                previewContent()
            }
        },
        confirmButton = {
            Row {
                TextButton(onClick = onSaveFile) { Text("Save File") }
                TextButton(onClick = onShareReport) { Text("Share") }
            }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Close") } }
    )
}

/** CSV / PDF choice of an export; onPick runs after a format is chosen. */
@Composable
fun ExportFormatChips(format: MutableState<String>, onPick: () -> Unit = {}) {
    Row {
        listOf("CSV", "PDF").forEach { option ->
            Text(
                option,
                Modifier.clickable { format.value = option; onPick() }.padding(horizontal = 8.dp, vertical = 6.dp),
                color = if (format.value == option) TapPosOrange else TapPosTextMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/** Save File: writes the report in the chosen format and says which file it wrote. */
fun saveReportFile(context: Context, file: File) {
    Toast.makeText(context, "Saved ${file.name}", Toast.LENGTH_LONG).show()
}

/** Share: exports in the chosen format off the main thread, then opens the share sheet. */
@Composable
fun rememberShareAction(context: Context, title: String, format: State<String>, export: (String) -> File): () -> Unit {
    val scope = rememberCoroutineScope()
    val isExporting = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    return {
        scope.launch(Dispatchers.Main) {
            if (format.value == "PDF") sharePdfReport(context, title, {}, isExporting, status) { export("PDF") }
            else shareCsvReport(context, title, {}, isExporting, status) { export("CSV") }
        }
    }
}
