package com.example.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.util.BackupRestoreHelper
import com.example.util.BackupRestoreSummary
import com.example.util.RestoreMode
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This file holds one part of the PosViewModel class: the backup restore flow, the EAN-13
// generator and the scanned item request type. Other parts of the class are declared elsewhere.
// Members used here but declared elsewhere:
//   fun updateStoreSettings(newSettings: StoreSettings)
class PosViewModel(
    application: Application,
    private val db: AppDatabase
) : AndroidViewModel(application) {

    fun restoreDatabaseFromUri(
        uri: Uri,
        mode: RestoreMode,
        onComplete: (BackupRestoreSummary) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val appContext = getApplication<Application>()
                val contentResolver = appContext.contentResolver
                // A null stream becomes an error instead of an empty restore.
                val jsonString = contentResolver.openInputStream(uri)?.use { input ->
                    input.bufferedReader().readText()
                } ?: throw IllegalArgumentException("Could not read backup file")

                val backupData = BackupRestoreHelper.parseBackupJson(jsonString)
                val summary = BackupRestoreHelper.executeRestore(appContext, db, backupData, mode)

                if (mode == RestoreMode.OVERWRITE) {
                    // Settings returned by the restore win; the backup's own settings apply only
                    // when none came back.
                    summary.restoredSettings?.let { updateStoreSettings(it) }
                        ?: backupData.storeSettings?.let { updateStoreSettings(it) }
                }

                // Both callbacks run on the main thread, so they may update the UI.
                withContext(Dispatchers.Main) {
                    onComplete(summary)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Exceptions without a message still report something through toString.
                    onError(e.message ?: e.toString())
                }
            }
        }
    }

    // Helper to generate a random EAN-13 barcode
    // Starts with '2' and '0', followed by 10 random digits, plus a valid check digit
    fun generateRandomEan13(): String {
        val base = java.util.ArrayList<Int>()
        base.add(2)
        base.add(0)
        val random = Random()
        for (i in 2..11) {
            base.add(random.nextInt(10))
        }
        var sum = 0
        for (i in 0..11) {
            val digit = base[i]
            // Even indexes weigh 1 and odd indexes weigh 3, the EAN-13 weighting over the first
            // twelve digits.
            sum += if (i % 2 == 0) digit else digit * 3
        }
        // The outer modulo keeps the digit in 0..9: a sum of 40 gives (10 - 0) % 10 = 0, not 10,
        // and a sum of 43 gives 7.
        val checkDigit = (10 - (sum % 10)) % 10
        base.add(checkDigit)
        return base.joinToString("")
    }


    data class ScannedItemRequest(val codeOrSku: String, val quantity: Int = 1)
}
