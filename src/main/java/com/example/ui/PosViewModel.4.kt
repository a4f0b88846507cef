package com.example.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class PosViewModel(
    application: Application,
    private val db: AppDatabase
) : AndroidViewModel(application) {

    private val productDao = db.productDao()
    private val transactionDao = db.transactionDao()
    private val expenseDao = db.expenseDao()
    private val customerDao = db.customerDao()
    private val cashMovementDao = db.cashMovementDao()
    private val shiftDao = db.shiftDao()

    // State/UI States
    private val _storeSettings = MutableStateFlow(StoreSettings())
    private val _currentDestination = MutableStateFlow(PosNavigationDestination.HOME)
    val currentDestination: StateFlow<PosNavigationDestination> = _currentDestination.asStateFlow()
    private val showStoreSettingsModal = MutableStateFlow(false)
    
    private val pendingSecurityTarget = MutableStateFlow<SecurityTarget?>(null)

    val allProducts: StateFlow<List<ProductEntity>> = productDao.getAllProducts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val lowStockProducts: StateFlow<List<ProductEntity>> = productDao.getLowStockProducts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val outOfStockProducts: StateFlow<List<ProductEntity>> = productDao.getOutOfStockProducts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val expiredProducts: StateFlow<List<ProductEntity>> = productDao.getExpiredProducts(System.currentTimeMillis())
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days. Both bounds, like the expired
     * cutoff above, are read once when the view model is built.
     */
    val expiringSoonProducts: StateFlow<List<ProductEntity>> = productDao.getExpiringSoonProducts(System.currentTimeMillis(), System.currentTimeMillis() + (7L * 24 * 60 * 60 * 1000))
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val transactions: StateFlow<List<TransactionEntity>> = transactionDao.getAllTransactions()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allTransactionItems: StateFlow<List<TransactionItemEntity>> = transactionDao.getAllTransactionItems()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val expenses: StateFlow<List<ExpenseEntity>> = expenseDao.getAllExpenses()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allCustomers: StateFlow<List<CustomerEntity>> = customerDao.getAllCustomers()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val favoriteProducts: StateFlow<List<ProductEntity>> = productDao.getFavoriteProducts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val cashMovements: StateFlow<List<CashMovementEntity>> = cashMovementDao.getAllCashMovements()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val activeShift: StateFlow<ShiftEntity?> = shiftDao.getActiveShift()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val allShifts: StateFlow<List<ShiftEntity>> = shiftDao.getAllShifts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Trigger flow to re-evaluate active shift transactions when active shift changes
    val activeShiftTransactions: StateFlow<List<TransactionEntity>> = activeShift.flatMapLatest { shift ->
        if (shift != null) {
            transactionDao.getTransactionsByShift(shift.id)
        } else {
            flowOf(emptyList())
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Active shift cash movements
    val activeShiftCashMovements: StateFlow<List<CashMovementEntity>> = activeShift.flatMapLatest { shift ->
        if (shift != null) {
            cashMovementDao.getCashMovementsByShift(shift.id)
        } else {
            flowOf(emptyList())
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Helper value for shift expected cash calculation
    val activeShiftExpectedCash: StateFlow<Double> = combine(activeShift, activeShiftTransactions, activeShiftCashMovements) { shift, shiftTxs, cashMovements ->
        if (shift != null) {
            // Expected cash for the shift is opening cash plus CASH sales plus IN movements minus
            // OUT movements. For example, 1000 + 2500 + 200 - 300 = 3400. Payment types other than
            // exactly "CASH" and movement types other than "IN"/"OUT" are left out.
            val cashSales = shiftTxs.filter { it.paymentType == "CASH" }.sumOf { it.totalAmount }
            shift.openingCash + cashSales + cashMovements.filter { it.type == "IN" }.sumOf { it.amount } - cashMovements.filter { it.type == "OUT" }.sumOf { it.amount }
        } else {
            0.0
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    // Expected Cash in drawer (computed dynamically from all transactions and movements)
    val expectedCashInDrawer: StateFlow<Double> = combine(
        transactions,
        cashMovements
    ) { txs, movements ->
        // Sum all CASH transactions
        val cashTxs = txs.filter { it.paymentType == "CASH" }.sumOf { it.totalAmount }
        // This spans all shifts and has no opening cash. Unlike the shift sum, any movement whose
        // type is not "IN" is subtracted. For example, cash sales 500, IN 100, OUT 50 gives 550.
        cashTxs + movements.sumOf { if (it.type == "IN") it.amount else -it.amount }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    // Inventory Valuation
    val inventoryRetailValuation: StateFlow<Double> = allProducts.map { list ->
        list.sumOf { it.price * it.stock }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)
    val inventoryCostValuation: StateFlow<Double> = allProducts.map { list ->
        list.sumOf { it.costPrice * it.stock }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    // ==========================================
    // STORE SETTINGS OPERATIONS & IMAGE FILE HELPERS
    // ==========================================
    fun updateStoreSettings(settings: StoreSettings) {
        viewModelScope.launch(
            CoroutineExceptionHandler { _, _ -> }
        ) {
            try {
                // The in-memory settings change before persisting, so the UI sees the new values
                // even if persisting throws. The exception is only printed.
                _storeSettings.value = settings
                persistStoreSettings(settings)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the IO dispatcher. Images go under filesDir/product_images, which is created on
     * first use. Returns the absolute path, or an empty string when an exception is thrown.
     */
    suspend fun saveProductImage(sourceUri: Uri): String {
        return withContext(Dispatchers.IO) {
            try {
                val context = getApplication<Application>()
                val directory = File(context.filesDir, "product_images")
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                // The file name comes from the current time in milliseconds.
                val destFile = File(directory, "product_${System.currentTimeMillis()}.jpg")

                context.contentResolver.openInputStream(sourceUri)?.use { input ->
                    destFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                destFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }

    // ==========================================
    // UPI DYNAMIC QR GENERATION HELPERS
    // ==========================================
    fun setDynamicUpiQrEnabled(enabled: Boolean) {
        // Settings are copied, published, then persisted. Every settings change below follows the
        // same order.
        val updated = _storeSettings.value.copy(dynamicUpiQrEnabled = enabled)
        _storeSettings.value = updated
        persistStoreSettings(updated)
    }

    /**
     * Returns a Bitmap containing a Dynamic UPI payment QR code pre-filled with the
     * merchant's UPI settings and the given amount, or null when no UPI ID is available.
     */
    fun generateDynamicUpiQrBitmap(amount: Double, sizePx: Int = 512): Bitmap? {
        val settings = _storeSettings.value
        val activeUpi = settings.upiId.trim()
        // The payee name falls back to the store name when the merchant name is blank.
        val activePayee = settings.upiMerchantName.ifBlank { settings.storeName }.trim()
        
        // If no manual UPI ID is set, fall back to the VPA in the stored QR payload
        var targetUpi = activeUpi
        // A manually entered UPI ID wins. The VPA parsed from the stored QR payload is used only
        // when it is blank.
        if (targetUpi.isBlank() && settings.upiQrPayload.isNotBlank()) {
            val parsed = com.example.util.UpiQrHelper.parseUpiUri(settings.upiQrPayload)
            targetUpi = parsed?.payeeVpa ?: ""
        }
        // Null when neither the manual ID nor the stored payload yields a VPA.
        if (targetUpi.isBlank()) return null

        val payload = com.example.util.UpiQrHelper.buildDynamicUpiUri(
            targetVpa = targetUpi,
            targetName = activePayee,
            amount = amount,
            currency = "INR",
            transactionNote = "POS Bill Payment"
        )
        return com.example.util.UpiQrHelper.generateQrBitmap(payload, sizePx)
    }

    /**
     * Returns the dynamic UPI payment URI for the given amount, or an empty string when no UPI ID is available.
     */
    fun getDynamicUpiUri(amount: Double): String {
        // This resolves the VPA and payee the same way as generateDynamicUpiQrBitmap. Keep both in
        // step so the URI matches the QR shown.
        val settings = _storeSettings.value
        val activeUpi = settings.upiId.trim()
        val activePayee = settings.upiMerchantName.ifBlank { settings.storeName }.trim()

        var targetUpi = activeUpi
        if (targetUpi.isBlank() && settings.upiQrPayload.isNotBlank()) {
            val parsed = com.example.util.UpiQrHelper.parseUpiUri(settings.upiQrPayload)
            targetUpi = parsed?.payeeVpa ?: ""
        }
        // Empty string when no VPA can be resolved.
        if (targetUpi.isBlank()) return ""

        return com.example.util.UpiQrHelper.buildDynamicUpiUri(
            targetVpa = targetUpi,
            targetName = activePayee,
            amount = amount,
            currency = "INR",
            transactionNote = "POS Bill Payment"
        )
    }

    // ==========================================
    // NAVIGATION ACTIONS & SECURITY LOCK CHECK
    // ==========================================
    var previousDestination = PosNavigationDestination.HOME
        private set

    /**
     * Each destination maps to exactly one lock window. As a when expression over the enum it must
     * stay exhaustive, so a new destination will not compile until it is mapped here.
     */
    fun destinationToLockedWindow(dest: PosNavigationDestination): LockedWindow {
        return when (dest) {
            PosNavigationDestination.HOME -> LockedWindow.HOME
            PosNavigationDestination.CHECKOUT -> LockedWindow.REGISTER
            PosNavigationDestination.GOODS_STOCK -> LockedWindow.INVENTORY
            PosNavigationDestination.PAYMENT_LIST -> LockedWindow.LEDGER
            PosNavigationDestination.SALES_REPORT -> LockedWindow.REPORTS
            PosNavigationDestination.PROFIT -> LockedWindow.PROFIT
            PosNavigationDestination.STATISTICS -> LockedWindow.TRENDS
            PosNavigationDestination.SETTINGS -> LockedWindow.SETTINGS
        }
    }

    fun isWindowLocked(window: LockedWindow): Boolean {
        val settings = _storeSettings.value
        return when (window) {
            LockedWindow.HOME -> settings.isLockHomeEnabled
            LockedWindow.REGISTER -> settings.isLockRegisterEnabled
            LockedWindow.INVENTORY -> settings.isLockInventoryEnabled
            LockedWindow.LEDGER -> settings.isLockLedgerEnabled
            LockedWindow.REPORTS -> settings.isLockReportsEnabled
            LockedWindow.PROFIT -> settings.isLockProfitEnabled
            LockedWindow.TRENDS -> settings.isLockTrendsEnabled
            LockedWindow.SETTINGS -> settings.isLockSettingsEnabled
        }
    }

    fun navigateTo(dest: PosNavigationDestination) {
        // Navigating to the screen already shown does nothing, unless a PIN prompt is pending. In
        // that case the same destination goes through the lock check again.
        if (dest == _currentDestination.value && pendingSecurityTarget.value == null) return

        // Perform Security Lock Handshake Check
        val windowToLock = destinationToLockedWindow(dest)
        // A locked destination only records the pending target and returns. Neither the current
        // destination nor previousDestination changes until onSecurityPinVerified finishes the
        // move.
        if (isWindowLocked(windowToLock)) {
            // SETTINGS gets its own target so that passing the PIN also raises the settings modal,
            // which the Screen branch never does.
            pendingSecurityTarget.value = if (dest == PosNavigationDestination.SETTINGS) {
                SecurityTarget.Settings
            } else {
                SecurityTarget.Screen(dest)
            }
            return
        }

        // previousDestination is never set to SETTINGS here, so going back from settings returns
        // to the screen that opened it.
        if (_currentDestination.value != PosNavigationDestination.SETTINGS) {
            previousDestination = _currentDestination.value
        }

        if (dest == PosNavigationDestination.SETTINGS) {
            showStoreSettingsModal.value = true
        }
        _currentDestination.value = dest
    }

    fun navigateBack() {
        // Back never lands on SETTINGS. It goes through navigateTo, so the target's lock is
        // checked again and may ask for the PIN.
        val target = if (previousDestination == PosNavigationDestination.SETTINGS) {
            PosNavigationDestination.HOME
        } else {
            previousDestination
        }
        navigateTo(target)
    }

    /**
     * Raising the modal here still matters when SETTINGS is already current: navigateTo then
     * returns early and would not set the flag itself.
     */
    fun requestOpenSettings() {
        if (isWindowLocked(LockedWindow.SETTINGS)) {
            pendingSecurityTarget.value = SecurityTarget.Settings
        } else {
            showStoreSettingsModal.value = true
            navigateTo(PosNavigationDestination.SETTINGS)
        }
    }

    fun verifySecurityPin(pin: String): Boolean {
        return pin == _storeSettings.value.securityPin
    }

    /**
     * This does not check the PIN. Callers are expected to have passed verifySecurityPin first. It
     * only completes whatever move is pending.
     */
    fun onSecurityPinVerified() {
        val target = pendingSecurityTarget.value
        when (target) {
            is SecurityTarget.Screen -> {
                // previousDestination is updated only when neither side is SETTINGS, which keeps
                // it off SETTINGS on this path too.
                if (target.destination != PosNavigationDestination.SETTINGS && _currentDestination.value != PosNavigationDestination.SETTINGS) {
                    previousDestination = _currentDestination.value
                }
                _currentDestination.value = target.destination
            }
            SecurityTarget.Settings -> {
                showStoreSettingsModal.value = true
                if (_currentDestination.value != PosNavigationDestination.SETTINGS) {
                    previousDestination = _currentDestination.value
                }
                _currentDestination.value = PosNavigationDestination.SETTINGS
            }
            null -> {}
        }
        // The pending target is cleared in every branch, including when nothing was pending.
        pendingSecurityTarget.value = null
    }

    fun dismissSecurityPrompt() {
        // Dismissing leaves the current destination and previousDestination as they were.
        pendingSecurityTarget.value = null
    }

    fun changeSecurityPin(currentPin: String, newPin: String): Boolean {
        // The current PIN is checked before the new one's format. Any rejection leaves the
        // settings untouched.
        if (currentPin != _storeSettings.value.securityPin) {
            return false
        }
        // The new PIN must be exactly six characters, all digits: "12345" and "12a456" are both
        // rejected. isDigit also accepts non-ASCII decimal digits.
        if (newPin.length != 6 || !newPin.all { it.isDigit() }) {
            return false
        }
        
        val updated = _storeSettings.value.copy(securityPin = newPin)
        _storeSettings.value = updated
        persistStoreSettings(updated)
        return true
    }

    fun updateWindowLock(window: LockedWindow, isLocked: Boolean) {
        val currentSettings = _storeSettings.value
        val updated = when (window) {
            LockedWindow.HOME -> currentSettings.copy(isLockHomeEnabled = isLocked)
            LockedWindow.REGISTER -> currentSettings.copy(isLockRegisterEnabled = isLocked)
            LockedWindow.INVENTORY -> currentSettings.copy(isLockInventoryEnabled = isLocked)
            LockedWindow.LEDGER -> currentSettings.copy(isLockLedgerEnabled = isLocked)
            LockedWindow.REPORTS -> currentSettings.copy(isLockReportsEnabled = isLocked)
            LockedWindow.PROFIT -> currentSettings.copy(isLockProfitEnabled = isLocked)
            LockedWindow.TRENDS -> currentSettings.copy(isLockTrendsEnabled = isLocked)
            LockedWindow.SETTINGS -> currentSettings.copy(isLockSettingsEnabled = isLocked)
        }
        _storeSettings.value = updated
        persistStoreSettings(updated)
    }

}

enum class SearchSortOption {
    DEFAULT, PRICE_ASC, PRICE_DESC, STOCK_LOW_HIGH, STOCK_HIGH_LOW, NAME_A_Z
}

/**
 * Being sealed, every target is handled in onSecurityPinVerified's when without an else branch.
 */
private sealed class SecurityTarget {
    data class Screen(val destination: PosNavigationDestination) : SecurityTarget()
    object Settings : SecurityTarget()
}

class PosViewModelFactory(private val application: Application, private val db: AppDatabase) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only PosViewModel or its supertypes can be built. Any other class throws.
        if (modelClass.isAssignableFrom(PosViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PosViewModel(application, db) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
