package com.example.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.HeldOrder
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.util.CurrencyHelper
import com.example.util.CurrencyInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the whole point-of-sale state. Settings, currency and navigation are set in init before
 * any derived flow below is built, because property initializers and init blocks run in
 * declaration order.
 */
class PosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The database and every DAO are taken once here. All the list flows below read from them, so
     * these lines must stay above those flows.
     */
    private val db = AppDatabase.getDatabase(application, viewModelScope)
    private val productDao = db.productDao()
    private val txDao = db.transactionDao()
    private val expenseDao = db.expenseDao()
    private val customerDao = db.customerDao()
    private val cashDao = db.cashMovementDao()
    private val shiftDao = db.shiftDao()

    // Shared Preferences for Store Settings
    private val prefs = application.getSharedPreferences("pos_store_settings", Context.MODE_PRIVATE)

    // Core Configuration
    private val _storeSettings = MutableStateFlow(StoreSettings())
    val storeSettings: StateFlow<StoreSettings> = _storeSettings.asStateFlow()

    private val _activeCurrency = MutableStateFlow<CurrencyInfo>(CurrencyHelper.detectDeviceCurrency())
    val activeCurrency: StateFlow<CurrencyInfo> = _activeCurrency.asStateFlow()

    // Screen waiting for a security check
    val pendingSecurityTarget = MutableStateFlow<SecurityTarget?>(null)

    /**
     * Stored settings are loaded before anything reads _storeSettings.value. cartTax reads that
     * value directly instead of combining it.
     */
    init {
        val settings = loadStoredSettings()
        _storeSettings.value = settings

        // Lock Home screen on startup if setting set
        if (settings.isLockHomeEnabled) {
            // A stored home lock starts the app with a pending security check on the home screen,
            // so home stays locked until that check clears the target.
            pendingSecurityTarget.value = SecurityTarget.Screen(PosNavigationDestination.HOME)
        }

        // Detect default if auto
        if (settings.currencyCode != "AUTO") {
            // An unknown code keeps the device-detected currency set when _activeCurrency was
            // created.
            val preset = CurrencyHelper.presetCurrencies.find { it.code == settings.currencyCode }
            if (preset != null) {
                _activeCurrency.value = preset
            }
        } else {
            _activeCurrency.value = CurrencyHelper.detectDeviceCurrency()
        }

        // Runs when a QR image is saved but the UPI details are blank
        if (settings.upiQrImagePath.isNotBlank() && (settings.upiId.isBlank() || settings.upiQrPayload.isBlank())) {
            viewModelScope.launch(Dispatchers.IO) {
            }
        }
    }

    // Currency symbol shown in prices
    val currencySymbol: StateFlow<String> = combine(_activeCurrency, _storeSettings) { current, settings ->
        current.symbol
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "$")


    // Navigation state
    private val _currentDestination = MutableStateFlow(PosNavigationDestination.HOME)
    val currentDestination: StateFlow<PosNavigationDestination> = _currentDestination.asStateFlow()

    private var previousDestination: PosNavigationDestination = PosNavigationDestination.HOME

    // Inventory Source Flow Data
    val allProducts: StateFlow<List<ProductEntity>> = productDao.getAllProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Like the other flows here, WhileSubscribed(5000) keeps the upstream query alive for five
     * seconds after the last collector leaves. A short gap, such as a screen rotation, does not
     * restart it.
     */
    val lowStockProducts: StateFlow<List<ProductEntity>> = productDao.getLowStockProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Negative stock counts also count as out of stock. The list is filtered in memory from
     * allProducts, not fetched by a separate query.
     */
    val outOfStockProducts: StateFlow<List<ProductEntity>> = allProducts
        .map { it.filter { product -> product.stockCount <= 0 } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Expiry Tracking Feature: Expired and expiring products
    val expiredProducts: StateFlow<List<ProductEntity>> = allProducts
        .map { products -> products.filter { product ->
            val exp = product.expiryDate
            exp != null && exp.isExpired
        } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val expiringSoonProducts: StateFlow<List<ProductEntity>> = allProducts
        .map { products -> products.filter { product ->
            val exp = product.expiryDate
            // Expired items are excluded, so this list and expiredProducts never share a product.
            exp != null && exp.isExpiringSoon && !exp.isExpired
        } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Transactions for Reports
    val transactions: StateFlow<List<TransactionEntity>> = txDao.getAllTransactions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Transaction Items
    val allTransactionItems: StateFlow<List<TransactionItemEntity>> = txDao.getAllTransactionItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Expenses for Operating Metrics
    val expenses: StateFlow<List<ExpenseEntity>> = expenseDao.getAllExpenses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Customers
    val allCustomers: StateFlow<List<CustomerEntity>> = customerDao.getAllCustomers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Favorite / Quick Checkout Shortcut Items
    val favoriteProducts: StateFlow<List<ProductEntity>> = productDao.getFavoriteProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Cash Movements
    val cashMovements: StateFlow<List<CashMovementEntity>> = cashDao.getAllMovements()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Shifts and Active Shift
    val activeShift: StateFlow<ShiftEntity?> = shiftDao.getActiveShift()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val allShifts: StateFlow<List<ShiftEntity>> = shiftDao.getAllShifts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Current Shift Transactions & Cash Movements
    val activeShiftTransactions: StateFlow<List<TransactionEntity>> = combine(
        activeShift,
        transactions
    ) { shift, txs ->
        if (shift == null) emptyList() else txs.filter { it.timestamp >= shift.startTime }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The shift start time is the only bound. Any movement stamped at or after it belongs to the
     * active shift.
     */
    val activeShiftCashMovements: StateFlow<List<CashMovementEntity>> = combine(
        activeShift,
        cashMovements
    ) { shift, cms ->
        if (shift == null) emptyList() else cms.filter { it.timestamp >= shift.startTime }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Calculated Shift balances
    val activeShiftExpectedCash: StateFlow<Double> = combine(
        activeShift,
        activeShiftTransactions,
        activeShiftCashMovements
    ) { shift, txs, cms ->
        if (shift == null) 0.0
        else {
            // Only an exact, case-sensitive "Cash" payment method counts. Movements are added with
            // their sign. For example, a float of 100.00, cash sales of 250.00 and movements
            // totalling -30.00 give 320.00.
            val cashSales = txs.filter { it.paymentMethod == "Cash" }.sumOf { it.total }
            val payouts = cms.sumOf { it.amount }
            shift.startingCashFloat + cashSales + payouts
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Expected cash in the drawer (starting float + cash income + cash movements)
    val expectedCashInDrawer: StateFlow<Double> = combine(
        transactions,
        cashMovements
    ) { txs, cms ->
        val cashSalesTotal = txs.filter { it.paymentMethod == "Cash" }.sumOf { it.total }
        val cashMovementTotal = cms.sumOf { it.amount } // Cash Movement amounts are signed (payouts negative, floats positive)
        100.00 + cashSalesTotal + cashMovementTotal // Base Drawer Float is $100 plus real income/movements
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Inventory valuation at retail and cost
    val inventoryRetailValuation: StateFlow<Double> = allProducts
        .map { products -> products.sumOf { it.price * it.stockCount } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val inventoryCostValuation: StateFlow<Double> = allProducts
        .map { products -> products.sumOf { it.costPrice * it.stockCount } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Gross Margin Forecast Percentage
    val inventoryGrossMarginPercent: StateFlow<Double> = combine(
        inventoryRetailValuation,
        inventoryCostValuation
    ) { retail, cost ->
        if (retail > 0.0) ((retail - cost) / retail) * 100.0 else 0.0
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Sales summaries
    val grossSales: StateFlow<Double> = transactions.map { txs ->
        txs.filter { !it.isRefunded }.sumOf { it.total }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalRefunds: StateFlow<Double> = transactions.map { txs ->
        txs.filter { it.isRefunded }.sumOf { it.total }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val netSales: StateFlow<Double> = combine(grossSales, totalRefunds) { gross, refunds ->
        gross - refunds
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Refunded transactions add nothing to cost of goods.
     */
    val totalCogs: StateFlow<Double> = transactions.map { txs ->
        txs.filter { !it.isRefunded }.sumOf { it.totalCogs }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val grossProfit: StateFlow<Double> = combine(netSales, totalCogs) { net, cogs ->
        net - cogs
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalOperatingExpenses: StateFlow<Double> = expenses.map { exps ->
        exps.sumOf { it.amount }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val netOperatingProfit: StateFlow<Double> = combine(grossProfit, totalOperatingExpenses) { profit, exp ->
        profit - exp
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)


    // Inventory Filter/Search state
    val searchQuery = MutableStateFlow("")
    val selectedCategory = MutableStateFlow("All")
    val showInactive = MutableStateFlow(false)
    val showLowStockOnly = MutableStateFlow(false)
    val showOutOfStockOnly = MutableStateFlow(false)
    val showExpiredOnly = MutableStateFlow(false)
    val showExpiringSoonOnly = MutableStateFlow(false)

    /**
     * The typed combine overloads take at most five flows. Packing these flags into one array
     * keeps filteredProducts at four inputs. The destructuring there depends on this exact order.
     */
    val inventoryFilterFlags = combine(
        showInactive,
        showLowStockOnly,
        showOutOfStockOnly,
        showExpiredOnly,
        showExpiringSoonOnly
    ) { inactive, lowStock, outStock, expired, expiringSoon ->
        arrayOf(inactive, lowStock, outStock, expired, expiringSoon)
    }

    /**
     * All conditions must hold together. A blank query matches every product, and "All" disables
     * the category test. Turning on both expired and expiring-soon always yields an empty list,
     * because the two states never overlap.
     */
    val filteredProducts: StateFlow<List<ProductEntity>> = combine(
        allProducts,
        searchQuery,
        selectedCategory,
        inventoryFilterFlags
    ) { products, query, category, flags ->
        val (showInact, showLow, showOut, showExp, showExpSoon) = flags
        products.filter { product ->
            val matchesQuery = query.isBlank() ||
                    product.name.contains(query, ignoreCase = true) ||
                    product.barcode.contains(query, ignoreCase = true)

            // Category matching ignores case, so "drinks" and "Drinks" select the same products.
            val matchesCategory = category == "All" || product.category.equals(category, ignoreCase = true)

            // Inactive products are hidden unless showInactive is on.
            val matchesVisibility = if (showInact) true else product.isActive

            // A product whose stock equals its threshold counts as low stock.
            val matchesLow = if (showLow) product.stockCount <= product.lowStockThreshold else true
            val matchesOut = if (showOut) product.stockCount <= 0 else true

            val exp = product.expiryDate
            val isItemExpired = exp != null && exp.isExpired
            val isItemExpSoon = exp != null && exp.isExpiringSoon && !exp.isExpired

            // These flags follow the same expiry rules as expiredProducts and
            // expiringSoonProducts, so the filtered view agrees with those lists.
            val matchesExp = if (showExp) isItemExpired else true
            val matchesExpSoon = if (showExpSoon) isItemExpSoon else true

            matchesQuery && matchesCategory && matchesVisibility && matchesLow && matchesOut && matchesExp && matchesExpSoon
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())


    // Customer Tab state
    val selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    val redeemedLoyaltyPoints = MutableStateFlow(0)

    // Cart state
    val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems: StateFlow<List<CartItem>> = _cartItems.asStateFlow()

    val cartLevelDiscountPercent = MutableStateFlow(0.0)
    val cartLevelDiscountFixed = MutableStateFlow(0.0)
    val selectedOrderType = MutableStateFlow("In-Store")
    val tipAmount = MutableStateFlow(0.0) // Tipping feature state

    // Cart subtotal from the line totals
    val cartSubtotal: StateFlow<Double> = cartItems.combine(_cartItems) { items, _ ->
        items.sumOf { it.lineTotal }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val cartTotalDiscount: StateFlow<Double> = combine(
        cartItems,
        cartLevelDiscountPercent,
        cartLevelDiscountFixed,
        redeemedLoyaltyPoints
    ) { items, percent, fixed, points ->
        val itemLevelDiscount = items.sumOf { it.itemDiscountValue }
        val cartSubtotalAfterItemDiscounts = items.sumOf { it.lineTotal }
        val overallPercentDiscount = (cartSubtotalAfterItemDiscounts * (percent / 100.0))

        // Convert 100 points = $1.00
        val loyaltyDiscount = points / 100.0

        itemLevelDiscount + overallPercentDiscount + fixed + loyaltyDiscount
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Tax on the items that are not tax-free
    val cartTax: StateFlow<Double> = combine(
        cartItems,
        cartTotalDiscount
    ) { items, _ ->
        val taxableSubtotal = items.filter { !it.product.isTaxFree }.sumOf { it.lineTotal }

        // Tax rate comes from the store settings
        (taxableSubtotal * (_storeSettings.value.taxRatePercent / 100.0)).coerceAtLeast(0.0)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * The total is clamped at zero, so discounts larger than subtotal plus tax give 0.0 instead of
     * a negative charge.
     */
    val cartTotal: StateFlow<Double> = combine(
        cartSubtotal,
        cartTotalDiscount,
        cartTax
    ) { sub, disc, tax ->
        (sub - disc + tax).coerceAtLeast(0.0)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * The tip is added after the clamp. A fully discounted cart still carries its tip, for example
     * a clamped 0.0 plus a 2.00 tip gives 2.00.
     */
    val cartGrandTotal: StateFlow<Double> = combine(
        cartTotal,
        tipAmount
    ) { total, tip ->
        total + tip
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Held Orders State Stack
    val _heldOrders = MutableStateFlow<List<HeldOrder>>(emptyList())
    val heldOrders: StateFlow<List<HeldOrder>> = _heldOrders.asStateFlow()

    // Modals Visibility
    val showScannerModal = MutableStateFlow(false)
    val showHardwareScannerModal = MutableStateFlow(false)
    /**
     * A non-null product shows the add/edit dialog for that product. isCreatingNewProduct tells a
     * new product apart from an edit.
     */
    val showAddEditProductDialog = MutableStateFlow<ProductEntity?>(null)
    val isCreatingNewProduct = MutableStateFlow(false)
    val showAddExpenseDialog = MutableStateFlow(false)
    /**
     * A non-null transaction shows its receipt. receiptItems holds the lines printed with it.
     */
    val completedReceipt = MutableStateFlow<TransactionEntity?>(null)
    val receiptItems = MutableStateFlow<List<TransactionItemEntity>>(emptyList())
    val lastScanStatusMessage = MutableStateFlow<String?>(null)

    val showStoreSettingsModal = MutableStateFlow(false)
    val showHeldOrdersModal = MutableStateFlow(false)
    val showCustomerModal = MutableStateFlow(false)
    val showCashDrawerModal = MutableStateFlow(false)
    val showQuickItemModal = MutableStateFlow(false)
    /**
     * A non-null transaction is the one the refund screen acts on.
     */
    val refundTargetTransaction = MutableStateFlow<TransactionEntity?>(null)

    // Bulk import state
    private val _isBulkImporting = MutableStateFlow(false)
    val isBulkImporting: StateFlow<Boolean> = _isBulkImporting.asStateFlow()

    private val _lastImportSummary = MutableStateFlow<ProductImportExportHelper.ImportSummary?>(null)
    val lastImportSummary: StateFlow<ProductImportExportHelper.ImportSummary?> = _lastImportSummary.asStateFlow()

}
