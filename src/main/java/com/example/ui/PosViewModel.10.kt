package com.example.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.dao.CustomerDao
import com.example.data.dao.ProductDao
import com.example.data.model.CustomerEntity
import com.example.data.model.ProductEntity
import com.example.data.model.TransactionEntity
import com.example.util.ProductImportExportHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PosViewModel(application: Application) : AndroidViewModel(application) {

    private val productDao: ProductDao
    private val customerDao: CustomerDao
    private val allProducts: StateFlow<List<ProductEntity>>
    private val transactions: StateFlow<List<TransactionEntity>>
    private val _isBulkImporting = MutableStateFlow(false)

    fun importProductsFromCsv(uri: Uri, onComplete: ((ProductImportExportHelper.ImportSummary) -> Unit)?) {
        viewModelScope.launch(Dispatchers.IO) {
            _isBulkImporting.value = true
            try {
                val context = getApplication<Application>()
                val contentResolver = context.contentResolver

                // Open input stream from the selected URI
                val inputStream = contentResolver.openInputStream(uri)
                if (inputStream == null) {
                    val fallbackSummary = ProductImportExportHelper.ImportSummary(
                        0, 0, 0, 0, listOf("Unable to open file stream from selected URI."), emptyList())
                    // Every exit path clears the importing flag and invokes the callback on Main,
                    // so the UI never stays in the importing state.
                    withContext(Dispatchers.Main) {
                        _isBulkImporting.value = false
                        onComplete?.invoke(fallbackSummary)
                    }
                    return@launch
                }

                // Load the current catalog for the parser
                val currentCatalog = productDao.getAllProductsList()

                // Parse the CSV file
                val summary = inputStream.use { fileStream ->
                    ProductImportExportHelper.parseCsv(fileStream, currentCatalog)
                }

                // Insert imported entries into the local database using insertAll()
                if (summary.importedProducts.isNotEmpty()) {
                    productDao.insertAll(summary.importedProducts)
                }

                // Execute UI callback on Main Thread
                withContext(Dispatchers.Main) {
                    _isBulkImporting.value = false
                    onComplete?.invoke(summary)
                }
            } catch (e: Exception) {
                // Any failure is reported as a zero-count summary carrying the message instead of
                // propagating.
                val fallbackSummary = ProductImportExportHelper.ImportSummary(
                    0, 0, 0, 0, listOf("Import failed: ${e.localizedMessage ?: e.message}"), emptyList())
                withContext(Dispatchers.Main) {
                    _isBulkImporting.value = false
                    onComplete?.invoke(fallbackSummary)
                }
            }
        }
    }

    /**
     * This exports the products flow's current snapshot on the caller's thread.
     */
    fun exportCatalogCsv(): File {
        val context = getApplication<Application>()
        return ProductImportExportHelper.exportCatalogToCsv(
            context,
            allProducts.value,
            { amount -> formatCurrency(amount) }
        )
    }

    fun generateSampleTemplate(): File {
        val context = getApplication<Application>()
        return ProductImportExportHelper.generateSampleCsvTemplate(context)
    }

    fun saveCustomer(customer: CustomerEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val id = customerDao.insertCustomer(customer)
            // A positive returned id replaces the entity's id; otherwise the id passed in is kept.
            val updated = customer.copy(id = if (id > 0) id else customer.id)
            // The selection follows the saved customer only when it was already selected or
            // nothing was selected.
            if (selectedCustomer.value?.id == customer.id || selectedCustomer.value == null) {
                selectedCustomer.value = updated
            }
        }
    }

    fun deleteCustomer(customer: CustomerEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            customerDao.deleteCustomer(customer)
            if (selectedCustomer.value?.id == customer.id) {
                selectedCustomer.value = null
            }
        }
    }

    fun toggleProductFavorite(productId: Long, isFavorite: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            productDao.toggleFavorite(productId, isFavorite)
        }
    }

    fun settleCustomerKhata(customer: CustomerEntity, repaymentAmount: Double, paymentMethod: String = "Cash", memo: String = "Khata Balance Settlement", onReceipt: ((com.example.data.model.TransactionEntity) -> Unit)? = null) {
        // A zero or negative amount returns before any coroutine starts, so nothing is written.
        if (repaymentAmount <= 0.0) return
        viewModelScope.launch(Dispatchers.IO) {
            val taxRate = _taxRatePercent.value
            val cogsRate = _cogsRate.value
            // For example, balance 300 and repayment 450 give balance 0 (floored), deposits +450
            // and points +4, because 450/100 = 4.5 is truncated.
            val updatedCustomer = customer.copy(
                outstandingBalance = (customer.outstandingBalance - repaymentAmount).coerceAtLeast(0.0),
                totalDeposited = customer.totalDeposited + repaymentAmount,
                membershipPoints = customer.membershipPoints + (repaymentAmount / 100.0).toInt()
            )
            customerDao.insertCustomer(updatedCustomer)

            // Tax and cost are zero, so total equals the repayment amount, while the current tax
            // and COGS rates are still stored on the record.
            val repTx = com.example.data.model.TransactionEntity(
                receiptNo = "KH-${System.currentTimeMillis().toString().takeLast(5)}",
                customerId = customer.id,
                customerName = customer.name,
                subtotal = repaymentAmount,
                tax = 0.0,
                discount = 0.0,
                tipAmount = 0.0,
                total = repaymentAmount,
                costTotal = 0.0, // Khata repayments carry no COGS
                taxRate = taxRate,
                cogsRate = cogsRate,
                paymentType = paymentMethod, 
                orderType = com.example.data.model.OrderType.DINE_IN,
                memo = memo
            )
            // An empty item list means the repayment is recorded as a transaction without touching
            // product stock.
            productDao.insertTransactionAndMutateStock(repTx, emptyList())
            // This runs on the IO dispatcher, not Main, after both the customer and the
            // transaction writes have returned.
            onReceipt?.invoke(repTx)
        }
    }

    fun addExpense(title: String, category: String, net: Double, tax: Double, memo: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Gross is stored alongside its parts, for example net 100 and tax 18 give amount 118.
            val gross = net + tax
            val expense = com.example.data.model.ExpenseEntity(
                title = title,
                category = category,
                netAmount = net,
                taxAmount = tax,
                amount = gross,
                memo = memo
            )
            productDao.insertExpense(expense)
        }
    }

    fun exportTransactionsCsv(): String {
        // Dates follow the device locale, while numeric columns use Kotlin's default toString.
        val sdf = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault())
        val sb = java.lang.StringBuilder()
        sb.append("Receipt No,Date,Customer,Payment Type,Order Type,Subtotal,Tax,Discount,Tip,Total,COGS,Refund\n")
        transactions.value.forEach { tx ->
            sb.append("\"${tx.receiptNo}\",")
            sb.append("\"${sdf.format(java.util.Date(tx.timestamp))}\",")
            sb.append("\"${tx.customerName}\",")
            sb.append("\"${tx.paymentType}\",")
            sb.append("\"${tx.orderType}\",")
            sb.append("${tx.subtotal},")
            sb.append("${tx.tax},")
            sb.append("${tx.discount},")
            sb.append("${tx.tipAmount},")
            sb.append("${tx.total},")
            sb.append("${tx.costTotal},")
            sb.append("${if (tx.isRefund) "YES" else "NO"}\n")
        }
        return sb.toString()
    }

    fun exportProductsCsv(): String {
        val sb = java.lang.StringBuilder()
        sb.append("ID,SKU,Name,Category,Retail Price,Cost Price,Margin %,Stock,Unit,Threshold,Supplier,Batch No,MFG Date,EXP Date,Days to Expiry,Expiry Status,Active\n")
        allProducts.value.forEach { pr ->
            sb.append("${pr.id},")
            sb.append("\"${pr.sku}\",")
            sb.append("\"${pr.name}\",")
            sb.append("\"${pr.category}\",")
            sb.append("${pr.price},")
            sb.append("${pr.costPrice},")
            // Locale.US keeps the decimal separator a dot, so a locale using a comma cannot split
            // the margin into an extra CSV column. For example, 12.345 becomes "12.3%".
            sb.append("${String.format(java.util.Locale.US, "%.1f", pr.marginPercent)}%,")
            sb.append("${pr.stock},")
            sb.append("\"${pr.unit}\",")
            sb.append("${pr.refillBoundary},")
            sb.append("\"${pr.supplier}\",")
            sb.append("\"${pr.batchNumber}\",")
            sb.append("\"${pr.formattedMfgDate}\",")
            sb.append("\"${pr.formattedExpDate}\",")
            // A product with no expiry date exports "N/A" in this column.
            sb.append("\"${pr.daysUntilExpiry ?: "N/A"}\",")
            sb.append("\"${pr.expiryStatusText}\",")
            sb.append("${if (pr.isActive) "YES" else "NO"}\n")
        }
        return sb.toString()
    }
}
