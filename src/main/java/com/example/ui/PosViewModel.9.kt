package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.model.CashMovementEntity
import com.example.data.model.ProductEntity
import com.example.data.model.TransactionEntity
import com.example.util.ProductImportExportHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PosViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val productDao = db.productDao()
    private val transactionDao = db.transactionDao()
    private val cashDao = db.cashMovementDao()

    // Flows
    val transactions: StateFlow<List<TransactionEntity>> = transactionDao.getAllTransactions()
        .catch { emit(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val cashMovements: StateFlow<List<CashMovementEntity>> = cashDao.getAllCashMovements()
        .catch { emit(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _isBulkImporting = MutableStateFlow(false)
    val isBulkImporting: StateFlow<Boolean> = _isBulkImporting

    private val _lastImportSummary = MutableStateFlow<ProductImportExportHelper.ImportSummary?>(null)
    val lastImportSummary: StateFlow<ProductImportExportHelper.ImportSummary?> = _lastImportSummary

    fun addCashMovement(type: String, amount: Double, reason: String, cashier: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val move = CashMovementEntity(
                type = type,
                amount = amount,
                reason = reason,
                timestamp = System.currentTimeMillis(),
                cashierName = cashier
            )
            cashDao.insertMovement(move)
        }
    }

    /**
     * Reads the current values of the two eagerly shared flows, so before the database first
     * emits, or after a read error, every total comes out as zero.
     */
    fun generateShiftSummary(): ShiftSummary {
        val txList = transactions.value
        val moveList = cashMovements.value
        
        val openingFloated = moveList.filter { it.type == "FLOAT" }.sumOf { it.amount }
        // Pay-ins starting with "POS Sale" and pay-outs starting with "Cash Refund" are left out
        // here, because sales and cash refunds already enter the totals from the transaction list.
        val payInMoves = moveList.filter { it.type == "PAY_IN" && !it.reason.startsWith("POS Sale") }.sumOf { it.amount }
        val payOutMoves = moveList.filter { it.type == "PAY_OUT" && !it.reason.startsWith("Cash Refund") }.sumOf { it.amount }
        
        // Calculate payment sums; split payments count only their tendered cash
        val cashSales = txList.filter { !it.isRefund && (it.paymentType == "Cash" || it.splitPaymentDetails.contains("Cash")) }.sumOf { tx ->
            if (tx.paymentType == "Cash") tx.total else tx.cashTendered
        }
        
        // Matches "Card" or "VISA" anywhere in the payment type, ignoring case.
        val cardSales = txList.filter { !it.isRefund && (it.paymentType.contains("Card", ignoreCase = true) || it.paymentType.contains("VISA", ignoreCase = true)) }.sumOf { tx ->
            tx.total
        }
        
        val voucherSales = txList.filter { !it.isRefund && it.paymentType.contains("Voucher", ignoreCase = true) }.sumOf { tx ->
            tx.total
        }
        
        val totalSalesCount = txList.filter { !it.isRefund }.sumOf { it.total }
        val totalRefundsCount = txList.filter { it.isRefund }.sumOf { Math.abs(it.total) }
        
        val totalCashInDrawer = openingFloated + payInMoves + cashSales - payOutMoves
        
        // Cash refunds deduct from cash in drawer
        val cashRefunds = txList.filter { it.isRefund && it.paymentType == "Cash" }.sumOf { Math.abs(it.total) }
        // Clamped at zero, so with a float of 100, cash sales of 50, a pay-out of 30 and cash
        // refunds of 200, the result is 0 rather than -80.
        val expectedCash = (totalCashInDrawer - cashRefunds).coerceAtLeast(0.0)
        
        // Account payments are whatever sales are left after cash, card and voucher, never below
        // zero; for example, 100 - 40 - 50 - 0 gives 10.
        return ShiftSummary(
            openingFloat = openingFloated,
            cashSales = cashSales,
            cardSales = cardSales,
            voucherSales = voucherSales,
            accountPayments = (totalSalesCount - cashSales - cardSales - voucherSales).coerceAtLeast(0.0), // Remaining sales to accounts
            totalSales = totalSalesCount,
            totalRefunds = totalRefundsCount,
            cashInDrawer = cashSales,
            payIn = payInMoves,
            payOut = payOutMoves,
            expectedBalance = expectedCash,
            transactionCount = txList.size
        )
    }

    fun saveProduct(product: ProductEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            productDao.insertProduct(product)
            // Cleared only after the insert returns, so a failing write leaves the dialog open.
            showAddEditProductDialog.value = null
        }
    }

    fun deleteProduct(product: ProductEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            productDao.deleteProduct(product)
            showAddEditProductDialog.value = null
        }
    }

    fun quickAdjustStock(productId: Long, delta: Int) {
        adjustStockWithReason(productId, delta, if (delta > 0) "Quick Refill" else "Stock Reduction")
    }

    fun adjustStockWithReason(productId: Long, delta: Int, reason: String, batchNumber: String? = null, newExpiryDate: Long? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // An unknown id is ignored without error.
            val p = productDao.getProductById(productId) ?: return@launch
            // Stock never goes below zero, so 3 with a delta of -5 becomes 0. A blank batch number
            // or a null expiry keeps the stored value.
            val newStock = (p.stock + delta).coerceAtLeast(0)
            val updatedProduct = p.copy(
                stock = newStock,
                batchNumber = if (!batchNumber.isNullOrBlank()) batchNumber.trim() else p.batchNumber,
                expiryDate = newExpiryDate ?: p.expiryDate
            )
            productDao.updateProduct(updatedProduct)
        }
    }

    // Toggle active
    fun toggleProductActive(productId: Long, currentActive: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Stores the negation of the caller's value, not of the value read from the database.
            productDao.toggleActive(productId, !currentActive)
        }
    }

    fun clearImportSummary() {
        _lastImportSummary.value = null
    }

}
