package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.model.ExpenseEntity
import com.example.data.model.StoreSettings
import com.example.util.BackupRestoreHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PosViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val productDao = db.productDao()
    private val txDao = db.transactionDao()
    private val expenseDao = db.expenseDao()
    private val customerDao = db.customerDao()
    private val cashDao = db.cashMovementDao()
    private val shiftDao = db.shiftDao()

    // Store settings preferences cache
    private val _storeSettings = MutableStateFlow(StoreSettings())

    /**
     * Only kept current while something collects it; with no collector the value is the last
     * snapshot, or emptyList() if never collected.
     */
    private val expenses: StateFlow<List<ExpenseEntity>> = expenseDao.getAllExpenses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())

    fun exportExpensesCsv(): String {
        // Built per call because SimpleDateFormat instances are not thread-safe.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
        val csvBuilder = StringBuilder()
        csvBuilder.append("ID,Date,Title,Category,Net Amount,Tax Amount,Total Amount,Memo\n")
        // Reads the cached StateFlow, not the DAO; an empty list yields a file holding only the
        // header row.
        expenses.value.forEach { exp ->
            csvBuilder.append("${exp.id},")
            // Quoted because the formatted date contains a space; amounts below are left unquoted.
            csvBuilder.append("\"${sdf.format(Date(exp.timestamp))}\",")
            csvBuilder.append("\"${exp.title}\",")
            csvBuilder.append("\"${exp.category}\",")
            csvBuilder.append("${exp.netAmount},")
            csvBuilder.append("${exp.taxAmount},")
            csvBuilder.append("${exp.totalAmount},")
            csvBuilder.append("\"${exp.memo}\"\n")
        }
        return csvBuilder.toString()
    }

    // --- DEMO DATA & CLEARING UTILITIES ---
    fun loadDemoCatalog() {
        viewModelScope.launch(Dispatchers.IO) {
            AppDatabase.populateInitialData(db)
        }
    }

    fun clearAllStoreData() {
        viewModelScope.launch(Dispatchers.IO) {
            productDao.clearAll()
            shiftDao.clearAll()
            txDao.clearAllTransactions()
            txDao.clearAllTransactionItems()
            expenseDao.clearAll()
            customerDao.clearAll()
            cashDao.clearAll()

            // reset caches
            _cartItems.value = emptyList()
            selectedCustomer.value = null
            redeemedLoyaltyPoints.value = 0
            completedReceipt.value = null
            receiptItems.value = emptyList()
        }
    }

    /**
     * Each call invokes exactly one of onComplete or onError, always on the main thread.
     */
    fun exportCompleteDatabaseBackup(onComplete: (File) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val products = productDao.getAllProductsList()
                val shifts = shiftDao.getAllShiftsList()
                val txs = txDao.getAllTransactionsList()
                val txItems = txDao.getAllTransactionItemsList()
                // This local shadows the expenses StateFlow, so the backup reads the table
                // directly and does not depend on that flow being collected.
                val expenses = expenseDao.getAllExpensesList()
                val cashMovements = cashDao.getAllMovementsList()
                val customers = customerDao.getAllCustomersList()
                // Settings come from the in-memory cache, so an unloaded cache exports the default
                // StoreSettings().
                val settings = _storeSettings.value

                val jsonString = BackupRestoreHelper.exportBackupJson(
                    context = getApplication<Application>(),
                    products = products,
                    shifts = shifts,
                    transactions = txs,
                    transactionItems = txItems,
                    expenses = expenses,
                    cashMovements = cashMovements,
                    customers = customers,
                    settings = settings
                )

                val backupFile = BackupRestoreHelper.saveBackupToFile(getApplication(), jsonString)

                withContext(Dispatchers.Main) {
                    onComplete(backupFile)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onError(e.message ?: "Error desconocido al exportar")
                }
            }
        }
    }

}
