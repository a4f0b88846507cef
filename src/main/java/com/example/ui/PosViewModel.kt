package com.example.ui

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import com.example.data.AppDatabase
import com.example.data.dao.CashMovementDao
import com.example.data.dao.CustomerDao
import com.example.data.dao.ExpenseDao
import com.example.data.dao.ProductDao
import com.example.data.dao.ShiftDao
import com.example.data.dao.TransactionDao
import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.HeldOrder
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.util.CurrencyInfo
import com.example.util.ProductImportExportHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * AndroidViewModel keeps a reference to the Application rather than an Activity, so the state held
 * here survives configuration changes without leaking a screen.
 */
class PosViewModel(application: Application) : AndroidViewModel(application) {

    private val db: AppDatabase
    /**
     * The DAOs are internal rather than private so other code in the module can reach them
     * directly.
     */
    internal val productDao: ProductDao
    internal val txDao: TransactionDao
    internal val expenseDao: ExpenseDao
    internal val customerDao: CustomerDao
    internal val cashDao: CashMovementDao
    private val shiftDao: ShiftDao
    private val prefs: SharedPreferences

    // Store Settings
    internal val _storeSettings = MutableStateFlow(loadStoreSettings())
    /**
     * Read-only view of _storeSettings. Writes go through the mutable flow, which is internal so
     * other code in the module can update it.
     */
    private val storeSettings: StateFlow<StoreSettings>

    // Active Currency
    private val _activeCurrency = MutableStateFlow(CurrencyInfo("USD"))
    private val activeCurrency: StateFlow<CurrencyInfo>

    // Security / Confirmation Request
    val pendingSecurityTarget = MutableStateFlow<SecurityTarget?>(null)





    private val currencySymbol: StateFlow<String>
    


    // Current Main Screen Destination
    private val _currentDestination = MutableStateFlow(PosNavigationDestination.COUNTER)
    private val currentDestination: StateFlow<PosNavigationDestination>
    /**
     * A plain var, not a flow, so changing it notifies no collector. It starts equal to the
     * current destination.
     */
    private var previousDestination = PosNavigationDestination.COUNTER






    // ----------------------------------------------
    // STREAMS FROM DATABASE
    // ----------------------------------------------

    // Products
    private val allProducts: StateFlow<List<ProductEntity>>
    private val lowStockProducts: StateFlow<List<ProductEntity>>
    private val outOfStockProducts: StateFlow<List<ProductEntity>>
    private val expiredProducts: StateFlow<List<ProductEntity>>
    private val expiringSoonProducts: StateFlow<List<ProductEntity>>

    // Transactions & Finances
    private val transactions: StateFlow<List<TransactionEntity>>
    private val allTransactionItems: StateFlow<List<TransactionItemEntity>>
    private val expenses: StateFlow<List<ExpenseEntity>>
    private val allCustomers: StateFlow<List<CustomerEntity>>
    private val favoriteProducts: StateFlow<List<ProductEntity>>
    private val cashMovements: StateFlow<List<CashMovementEntity>>

    // Shift Management
    private val activeShift: StateFlow<ShiftEntity?>
    private val allShifts: StateFlow<List<ShiftEntity>>
    private val activeShiftTransactions: StateFlow<List<TransactionEntity>>
    private val activeShiftCashMovements: StateFlow<List<CashMovementEntity>>
    /**
     * Kept separate from expectedCashInDrawer below; the two are declared as distinct streams.
     */
    private val activeShiftExpectedCash: StateFlow<Double>

    private val expectedCashInDrawer: StateFlow<Double>

    // Valuation & Performance Metrics
    private val inventoryRetailValuation: StateFlow<Double>
    private val inventoryCostValuation: StateFlow<Double>
    private val inventoryGrossMarginPercent: StateFlow<Double>

    private val grossSales: StateFlow<Double>
    private val totalRefunds: StateFlow<Double>
    private val netSales: StateFlow<Double>
    private val totalCogs: StateFlow<Double>
    private val grossProfit: StateFlow<Double>
    private val totalOperatingExpenses: StateFlow<Double>
    private val netOperatingProfit: StateFlow<Double>






    // Search Queries & Inventory Filters
    private val searchQuery: MutableStateFlow<String>
    private val selectedCategory: MutableStateFlow<String?>
    private val showInactive: MutableStateFlow<Boolean>

    private val showLowStockOnly: MutableStateFlow<Boolean>
    private val showOutOfStockOnly: MutableStateFlow<Boolean>
    private val showExpiredOnly: MutableStateFlow<Boolean>
    private val showExpiringSoonOnly: MutableStateFlow<Boolean>

    /**
     * Array equality in Kotlin is by identity, so two emissions carrying the same flag values
     * never compare equal; a plain Flow also holds no current value until collected.
     */
    private val inventoryFilterFlags: Flow<Array<Boolean>>
    private val filteredProducts: StateFlow<List<ProductEntity>>





    // Customer POS selection & Loyalty redemption
    private val selectedCustomer: MutableStateFlow<CustomerEntity?>
    /**
     * Held as a whole number of points, separate from the selected customer.
     */
    private val redeemedLoyaltyPoints: MutableStateFlow<Int>






    // ----------------------------------------------
    // CART STATE & CHECKOUT COMPUTATION (POS)
    // ----------------------------------------------
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    private val cartItems: StateFlow<List<CartItem>>

    // Discount, order type & tip for the current checkout
    private val cartLevelDiscountPercent: MutableStateFlow<Double>
    private val cartLevelDiscountFixed: MutableStateFlow<Double>
    private val selectedOrderType: MutableStateFlow<String>
    private val tipAmount: MutableStateFlow<Double>






    // Reactive checkout breakdown calculations
    private val cartSubtotal: StateFlow<Double>
    private val cartTotalDiscount: StateFlow<Double>
    private val cartTax: StateFlow<Double>
    private val cartTotal: StateFlow<Double>
    private val cartGrandTotal: StateFlow<Double>






    // Held Orders / Parked Sales
    private val _heldOrders = MutableStateFlow<List<HeldOrder>>(emptyList())
    /**
     * Read-only view of _heldOrders, which starts empty.
     */
    private val heldOrders: StateFlow<List<HeldOrder>>






    // Modal & dialog visibility states
    private val showScannerModal: MutableStateFlow<Boolean>
    private val showHardwareScannerModal: MutableStateFlow<Boolean>
    private val showAddEditProductDialog: MutableStateFlow<ProductEntity?>
    private val isCreatingNewProduct: MutableStateFlow<Boolean>
    private val showAddExpenseDialog: MutableStateFlow<Boolean>
    private val completedReceipt: MutableStateFlow<TransactionEntity?>
    private val receiptItems: MutableStateFlow<List<TransactionItemEntity>>
    private val lastScanStatusMessage: MutableStateFlow<String?>
    private val showStoreSettingsModal: MutableStateFlow<Boolean>
    private val showHeldOrdersModal: MutableStateFlow<Boolean>
    private val showCustomerModal: MutableStateFlow<Boolean>
    private val showCashDrawerModal: MutableStateFlow<Boolean>
    private val showQuickItemModal: MutableStateFlow<Boolean>
    private val refundTargetTransaction: MutableStateFlow<TransactionEntity?>







    // Bulk import status & Summary
    internal val _isBulkImporting = MutableStateFlow(false)
    /**
     * Read-only view of _isBulkImporting, which is internal so import code in the module can
     * toggle it.
     */
    private val isBulkImporting: StateFlow<Boolean>
    
    /**
     * Null until an import has produced a summary.
     */
    internal val _lastImportSummary = MutableStateFlow<ProductImportExportHelper.ImportSummary?>(null)
    private val lastImportSummary: StateFlow<ProductImportExportHelper.ImportSummary?>

}
