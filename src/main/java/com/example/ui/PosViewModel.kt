/*
 * Runs a point-of-sale screen set: store settings kept in SharedPreferences, database rows exposed
 * as StateFlows, an in-memory cart with held orders, PIN-guarded navigation, and the actions that
 * write sales, shifts, cash movements, products, customers and backups. DAO flows are turned into
 * StateFlows with stateIn, and totals are derived from them with combine. Writes run in
 * viewModelScope on Dispatchers.IO, and the DAO flows then re-emit the new rows. Every settings
 * change sets _storeSettings first and then calls persistStoreSettings, so memory and prefs hold
 * the same values, and _activeCurrency is kept in step with currencyCode. Checkout reads the
 * cart-derived totals before it clears the cart, and PosViewModelFactory builds the view model for
 * ViewModelProvider.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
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
import com.example.data.model.ReturnItemSelection
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.util.BackupRestoreHelper
import com.example.util.BackupRestoreSummary
import com.example.util.CurrencyHelper
import com.example.util.CurrencyInfo
import com.example.util.ProductImportExportHelper
import com.example.util.RestoreMode
import com.example.util.SplitPaymentHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.json.JSONArray
import org.json.JSONObject

/**
 * Extends AndroidViewModel so getApplication() supplies the Context for prefs, the content
 * resolver and filesDir. Every coroutine below is launched in viewModelScope, so unfinished work
 * is cancelled when the view model is cleared.
 */
class PosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All DAOs below come from this one database instance, so every flow and every write here goes
     * through the same database.
     */
    private val db = AppDatabase.getDatabase(application, viewModelScope)
    /**
     * The DAOs are internal rather than private, so other code in the same module can reach them;
     * shiftDao alone stays private.
     */
    internal val productDao: ProductDao = db.productDao()
    internal val txDao: TransactionDao = db.transactionDao()
    internal val expenseDao: ExpenseDao = db.expenseDao()
    internal val customerDao: CustomerDao = db.customerDao()
    internal val cashDao: CashMovementDao = db.cashMovementDao()
    private val shiftDao: ShiftDao = db.shiftDao()

    // SharedPreferences for Store Settings
    private val prefs: SharedPreferences =
        application.getSharedPreferences("pos_store_settings", Context.MODE_PRIVATE)

    /**
     * Reads every StoreSettings field from prefs and falls back to the data class default when a
     * key is missing. The Elvis after each getString is needed because the platform method returns
     * a nullable String. Doubles are stored as Float, so a rate of 0.1 reads back as about
     * 0.10000000149. The key names must match persistStoreSettings exactly, or a saved value
     * silently resets to its default on the next start.
     */
    private fun loadStoredSettings(): StoreSettings {
        val default = StoreSettings()
        return StoreSettings(
            storeName = prefs.getString("storeName", default.storeName) ?: default.storeName,
            storeAddress = prefs.getString("storeAddress", default.storeAddress) ?: default.storeAddress,
            storePhone = prefs.getString("storePhone", default.storePhone) ?: default.storePhone,
            taxIdNumber = prefs.getString("taxIdNumber", default.taxIdNumber) ?: default.taxIdNumber,
            taxRatePercent = prefs.getFloat("taxRatePercent", default.taxRatePercent.toFloat()).toDouble(),
            receiptHeader = prefs.getString("receiptHeader", default.receiptHeader) ?: default.receiptHeader,
            receiptFooter = prefs.getString("receiptFooter", default.receiptFooter) ?: default.receiptFooter,
            currencyCode = prefs.getString("currencyCode", default.currencyCode) ?: default.currencyCode,
            customCurrencySymbol = prefs.getString("customCurrencySymbol", default.customCurrencySymbol) ?: default.customCurrencySymbol,
            loyaltyRatePerUnit = prefs.getFloat("loyaltyRatePerUnit", default.loyaltyRatePerUnit.toFloat()).toDouble(),
            printerConnectionType = prefs.getString("printerConnectionType", default.printerConnectionType) ?: default.printerConnectionType,
            printerPaperWidth = prefs.getString("printerPaperWidth", default.printerPaperWidth) ?: default.printerPaperWidth,
            selectedBluetoothAddress = prefs.getString("selectedBluetoothAddress", default.selectedBluetoothAddress) ?: default.selectedBluetoothAddress,
            selectedBluetoothName = prefs.getString("selectedBluetoothName", default.selectedBluetoothName) ?: default.selectedBluetoothName,
            autoCutPaper = prefs.getBoolean("autoCutPaper", default.autoCutPaper),
            openCashDrawerOnPrint = prefs.getBoolean("openCashDrawerOnPrint", default.openCashDrawerOnPrint),
            autoPrintOnPayment = prefs.getBoolean("autoPrintOnPayment", default.autoPrintOnPayment),
            upiQrImagePath = prefs.getString("upiQrImagePath", default.upiQrImagePath) ?: default.upiQrImagePath,
            upiId = prefs.getString("upiId", default.upiId) ?: default.upiId,
            upiMerchantName = prefs.getString("upiMerchantName", default.upiMerchantName) ?: default.upiMerchantName,
            upiQrPayload = prefs.getString("upiQrPayload", default.upiQrPayload) ?: default.upiQrPayload,
            isDynamicUpiQrEnabled = prefs.getBoolean("isDynamicUpiQrEnabled", default.isDynamicUpiQrEnabled),
            hardwareScannerMode = prefs.getString("hardwareScannerMode", default.hardwareScannerMode) ?: default.hardwareScannerMode,
            selectedScannerBtAddress = prefs.getString("selectedScannerBtAddress", default.selectedScannerBtAddress) ?: default.selectedScannerBtAddress,
            selectedScannerBtName = prefs.getString("selectedScannerBtName", default.selectedScannerBtName) ?: default.selectedScannerBtName,
            isScannerBeepEnabled = prefs.getBoolean("isScannerBeepEnabled", default.isScannerBeepEnabled),
            isScannerVibrationEnabled = prefs.getBoolean("isScannerVibrationEnabled", default.isScannerVibrationEnabled),
            scannerDebounceMs = prefs.getLong("scannerDebounceMs", default.scannerDebounceMs),
            scannerAutoAddToCart = prefs.getBoolean("scannerAutoAddToCart", default.scannerAutoAddToCart),
            securityPin = prefs.getString("securityPin", default.securityPin) ?: default.securityPin,
            isLockSettingsEnabled = prefs.getBoolean("isLockSettingsEnabled", default.isLockSettingsEnabled),
            isLockHomeEnabled = prefs.getBoolean("isLockHomeEnabled", default.isLockHomeEnabled),
            isLockRegisterEnabled = prefs.getBoolean("isLockRegisterEnabled", default.isLockRegisterEnabled),
            isLockInventoryEnabled = prefs.getBoolean("isLockInventoryEnabled", default.isLockInventoryEnabled),
            isLockLedgerEnabled = prefs.getBoolean("isLockLedgerEnabled", default.isLockLedgerEnabled),
            isLockReportsEnabled = prefs.getBoolean("isLockReportsEnabled", default.isLockReportsEnabled),
            isLockTrendsEnabled = prefs.getBoolean("isLockTrendsEnabled", default.isLockTrendsEnabled),
            isLockProfitEnabled = prefs.getBoolean("isLockProfitEnabled", default.isLockProfitEnabled)
        )
    }

    /**
     * Writes every field under the same key that loadStoredSettings reads. apply() updates the
     * in-memory prefs at once and writes to disk in the background. A field added to StoreSettings
     * has to be added both here and in loadStoredSettings to survive a restart.
     */
    internal fun persistStoreSettings(settings: StoreSettings) {
        prefs.edit().apply {
            putString("storeName", settings.storeName)
            putString("storeAddress", settings.storeAddress)
            putString("storePhone", settings.storePhone)
            putString("taxIdNumber", settings.taxIdNumber)
            // Narrowed to Float to match the getFloat read; the value loses precision beyond Float
            // range.
            putFloat("taxRatePercent", settings.taxRatePercent.toFloat())
            putString("receiptHeader", settings.receiptHeader)
            putString("receiptFooter", settings.receiptFooter)
            putString("currencyCode", settings.currencyCode)
            putString("customCurrencySymbol", settings.customCurrencySymbol)
            putFloat("loyaltyRatePerUnit", settings.loyaltyRatePerUnit.toFloat())
            putString("printerConnectionType", settings.printerConnectionType)
            putString("printerPaperWidth", settings.printerPaperWidth)
            putString("selectedBluetoothAddress", settings.selectedBluetoothAddress)
            putString("selectedBluetoothName", settings.selectedBluetoothName)
            putBoolean("autoCutPaper", settings.autoCutPaper)
            putBoolean("openCashDrawerOnPrint", settings.openCashDrawerOnPrint)
            putBoolean("autoPrintOnPayment", settings.autoPrintOnPayment)
            putString("upiQrImagePath", settings.upiQrImagePath)
            putString("upiId", settings.upiId)
            putString("upiMerchantName", settings.upiMerchantName)
            putString("upiQrPayload", settings.upiQrPayload)
            putBoolean("isDynamicUpiQrEnabled", settings.isDynamicUpiQrEnabled)
            putString("hardwareScannerMode", settings.hardwareScannerMode)
            putString("selectedScannerBtAddress", settings.selectedScannerBtAddress)
            putString("selectedScannerBtName", settings.selectedScannerBtName)
            putBoolean("isScannerBeepEnabled", settings.isScannerBeepEnabled)
            putBoolean("isScannerVibrationEnabled", settings.isScannerVibrationEnabled)
            // Stored as Long so the debounce keeps its full millisecond value.
            putLong("scannerDebounceMs", settings.scannerDebounceMs)
            putBoolean("scannerAutoAddToCart", settings.scannerAutoAddToCart)
            putString("securityPin", settings.securityPin)
            putBoolean("isLockSettingsEnabled", settings.isLockSettingsEnabled)
            putBoolean("isLockHomeEnabled", settings.isLockHomeEnabled)
            putBoolean("isLockRegisterEnabled", settings.isLockRegisterEnabled)
            putBoolean("isLockInventoryEnabled", settings.isLockInventoryEnabled)
            putBoolean("isLockLedgerEnabled", settings.isLockLedgerEnabled)
            putBoolean("isLockReportsEnabled", settings.isLockReportsEnabled)
            putBoolean("isLockTrendsEnabled", settings.isLockTrendsEnabled)
            putBoolean("isLockProfitEnabled", settings.isLockProfitEnabled)
            apply()
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in text order. _activeCurrency below reads
     * this value, so this declaration has to stay above it.
     */
    internal val _storeSettings = MutableStateFlow(loadStoredSettings())
    val storeSettings: StateFlow<StoreSettings> = _storeSettings.asStateFlow()

    // Active Currency StateFlow
    private val _activeCurrency = MutableStateFlow(
        if (_storeSettings.value.currencyCode == "AUTO") {
            // "AUTO" means the currency is taken from the device locale rather than from a preset.
            CurrencyHelper.detectDeviceCurrency()
        } else {
            // If the stored code matches no preset, the device currency is used instead of
            // failing.
            CurrencyHelper.presetCurrencies.find { it.code == _storeSettings.value.currencyCode } ?: CurrencyHelper.detectDeviceCurrency()
        }
    )
    /**
     * Read by formatCurrency for the symbol and the number of decimals, and passed with the
     * settings to the currency-symbol closure.
     */
    val activeCurrency: StateFlow<CurrencyInfo> = _activeCurrency.asStateFlow()

    // Pending security action target to unlock
    val pendingSecurityTarget = MutableStateFlow<SecurityTarget?>(null)

    /**
     * Runs after the initializers above and before every property declared below it. It reloads
     * the stored settings, raises a startup PIN prompt, re-resolves the currency and starts the
     * UPI backfill when needed.
     */
    init {
        val settings = loadStoredSettings()
        _storeSettings.value = settings

        // Lock Home screen on startup if setting set
        if (settings.isLockHomeEnabled) {
            // Setting the pending target here makes the app open behind the PIN prompt.
            // onSecurityPinVerified then moves to HOME and clears the target.
            pendingSecurityTarget.value = SecurityTarget.Screen(PosNavigationDestination.HOME)
        }

        // Detect default if auto
        if (settings.currencyCode != "AUTO") {
            val preset = CurrencyHelper.presetCurrencies.find { it.code == settings.currencyCode }
            // An unknown code leaves _activeCurrency at the value from its initializer, which for
            // an unknown code was already the device currency.
            if (preset != null) {
                _activeCurrency.value = preset
            }
        } else {
            _activeCurrency.value = CurrencyHelper.detectDeviceCurrency()
        }

        // Runs when a QR image is saved but the UPI details are blank
        if (settings.upiQrImagePath.isNotBlank() && (settings.upiId.isBlank() || settings.upiQrPayload.isBlank())) {
            // Starts only when a QR image path is saved and either upiId or upiQrPayload is blank.
            // For example, a saved path with an empty upiId and a filled payload starts it. The
            // work runs on Dispatchers.IO and receives these settings and this view model.
            viewModelScope.launch(Dispatchers.IO, block = PosViewModelUpiQrBackfillClosure(settings, this@PosViewModel))
        }
    }

    // Currency symbol shown in prices
    val currencySymbol: StateFlow<String> = combine(_activeCurrency, _storeSettings, PosViewModelCurrencySymbolClosure())
        .stateIn(viewModelScope, SharingStarted.Eagerly, "₹")


    // Navigation state
    private val _currentDestination = MutableStateFlow(PosNavigationDestination.HOME)
    /**
     * The only way to change this from outside is through navigateTo, navigateBack,
     * requestOpenSettings or onSecurityPinVerified.
     */
    val currentDestination: StateFlow<PosNavigationDestination> = _currentDestination.asStateFlow()

    /**
     * Holds the screen to return to in navigateBack. The navigation methods skip updating it when
     * leaving SETTINGS, so coming back from settings returns to the screen opened before them.
     */
    var previousDestination = PosNavigationDestination.HOME
        private set

    // Inventory Source Flow Data
    val allProducts: StateFlow<List<ProductEntity>> = productDao.getAllProducts()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Eagerly flows keep collecting from creation, so their .value is current even with no UI
     * observer. WhileSubscribed(5000) flows stop their upstream five seconds after the last
     * collector leaves. Reading .value of one with no collector gives emptyList at first, or the
     * last value kept when collection stopped.
     */
    val lowStockProducts: StateFlow<List<ProductEntity>> = productDao.getLowStockProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Its only input is allProducts, so it follows every change to the catalogue list rather than
     * running its own query.
     */
    val outOfStockProducts: StateFlow<List<ProductEntity>> = OutOfStockProductsFlow(arrayOf(allProducts))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Expiry Tracking Feature: Expired and expiring products
    val expiredProducts: StateFlow<List<ProductEntity>> = ExpiredProductsFlow(arrayOf(allProducts))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Like expiredProducts, it is built from allProducts alone.
     */
    val expiringSoonProducts: StateFlow<List<ProductEntity>> = ExpiringSoonProductsFlow(arrayOf(allProducts))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Transactions for Reports
    val transactions: StateFlow<List<TransactionEntity>> = txDao.getAllTransactions()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // All Transaction Items
    val allTransactionItems: StateFlow<List<TransactionItemEntity>> = txDao.getAllTransactionItems()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // All Expenses for Operating Metrics
    val expenses: StateFlow<List<ExpenseEntity>> = expenseDao.getAllExpenses()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // All Customers
    val allCustomers: StateFlow<List<CustomerEntity>> = customerDao.getAllCustomers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Favorite / Quick Checkout Shortcut Items
    val favoriteProducts: StateFlow<List<ProductEntity>> = productDao.getFavoriteProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // All Cash Movements
    val cashMovements: StateFlow<List<CashMovementEntity>> = cashDao.getAllCashMovements()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // All Shifts and Active Shift
    val activeShift: StateFlow<ShiftEntity?> = shiftDao.getActiveShift()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * History list for shift screens; the active shift is read separately through activeShift.
     */
    val allShifts: StateFlow<List<ShiftEntity>> = shiftDao.getAllShifts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Current Shift Transactions & Cash Movements
    val activeShiftTransactions: StateFlow<List<TransactionEntity>> = combine(
        activeShift,
        transactions,
        PosViewModelActiveShiftTransactionsClosure()
    ).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * This flow and activeShiftTransactions are Eagerly because closeActiveShift reads their
     * .value directly from a background coroutine.
     */
    val activeShiftCashMovements: StateFlow<List<CashMovementEntity>> = combine(
        activeShift,
        cashMovements,
        PosViewModelActiveShiftCashMovementsClosure()
    ).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Calculated Shift balances
    val activeShiftExpectedCash: StateFlow<Double> = combine(
        activeShift,
        activeShiftTransactions,
        activeShiftCashMovements,
        PosViewModelActiveShiftExpectedCashClosure()
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Expected cash in the drawer (starting float + cash income + cash movements)
    val expectedCashInDrawer: StateFlow<Double> = combine(
        transactions,
        cashMovements,
        PosViewModelExpectedCashInDrawerClosure()
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Inventory valuation at retail and cost
    val inventoryRetailValuation: StateFlow<Double> = InventoryRetailValueFlow(arrayOf(allProducts))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Paired with inventoryRetailValuation as the two inputs of inventoryGrossMarginPercent.
     */
    val inventoryCostValuation: StateFlow<Double> = InventoryCostValueFlow(arrayOf(allProducts))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Gross Margin Forecast Percentage
    val inventoryGrossMarginPercent: StateFlow<Double> = combine(
        inventoryRetailValuation,
        inventoryCostValuation,
        PosViewModelInventoryGrossMarginPercentClosure()
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Sales summaries
    val grossSales: StateFlow<Double> = GrossSalesFlow(arrayOf(transactions))
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Refunds are summed apart from gross sales so that netSales can combine the two.
     */
    val totalRefunds: StateFlow<Double> = RefundTotalFlow(arrayOf(transactions))
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * The sales chain from here to netOperatingProfit is Eagerly throughout. Each combine emits
     * again whenever either input emits, so one new transaction ripples through every figure.
     */
    val netSales: StateFlow<Double> = combine(grossSales, totalRefunds, PosViewModelNetSalesClosure())
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Cost of goods is taken only from transactions the flow class treats as sales, using
     * transactions as its single input.
     */
    val totalCogs: StateFlow<Double> = NonRefundCostFlow(arrayOf(transactions))
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Built from netSales and totalCogs, so it updates whenever either figure changes.
     */
    val grossProfit: StateFlow<Double> = combine(netSales, totalCogs, PosViewModelGrossProfitClosure())
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * The only input is the expenses list.
     */
    val totalOperatingExpenses: StateFlow<Double> = ExpenseTotalFlow(arrayOf(expenses))
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * The last step in the profit chain: gross profit combined with total operating expenses.
     */
    val netOperatingProfit: StateFlow<Double> = combine(grossProfit, totalOperatingExpenses, PosViewModelNetOperatingProfitClosure())
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)


    // Inventory Filter/Search state
    val searchQuery = MutableStateFlow("")
    /**
     * Starts at "All"; the string is passed as-is to the filter closure together with the search
     * query.
     */
    val selectedCategory = MutableStateFlow("All")
    /**
     * These five toggles reach filteredProducts only through inventoryFilterFlags below.
     */
    val showInactive = MutableStateFlow(false)
    val showLowStockOnly = MutableStateFlow(false)
    val showOutOfStockOnly = MutableStateFlow(false)
    val showExpiredOnly = MutableStateFlow(false)
    val showExpiringSoonOnly = MutableStateFlow(false)

    /**
     * Folds the five flag flows into one value so that filteredProducts needs only four inputs;
     * the typed combine overloads in kotlinx.coroutines go up to five flows. This is a cold Flow,
     * not a StateFlow, so it is recombined for each collector.
     */
    val inventoryFilterFlags = combine(
        showInactive,
        showLowStockOnly,
        showOutOfStockOnly,
        showExpiredOnly,
        showExpiringSoonOnly,
        PosViewModelInventoryFilterFlagsClosure()
    )

    /**
     * Uses WhileSubscribed, so filtering runs only while an inventory screen collects it.
     */
    val filteredProducts: StateFlow<List<ProductEntity>> = combine(
        allProducts,
        searchQuery,
        selectedCategory,
        inventoryFilterFlags,
        PosViewModelFilteredProductsClosure()
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())


    // Customer Tab state
    val selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    /**
     * Set only through redeemPoints, which clamps it to the customer's balance. It is reset to 0
     * by selectCustomer, clearCart, processCheckout and clearAllStoreData, and processCheckout
     * subtracts it from the points earned.
     */
    val redeemedLoyaltyPoints = MutableStateFlow(0)

    // Cart state
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    /**
     * Lines are keyed by product id. addToCart merges a repeated product into its existing line
     * instead of adding a second one.
     */
    val cartItems: StateFlow<List<CartItem>> = _cartItems.asStateFlow()

    /**
     * Percent and fixed discounts are separate inputs to cartTotalDiscount.
     * applyCartDiscountPreset sets the percent and zeroes the fixed amount.
     */
    val cartLevelDiscountPercent = MutableStateFlow(0.0)
    val cartLevelDiscountFixed = MutableStateFlow(0.0)
    /**
     * Reset to "In-Store" by clearCart and after checkout; checkout passes the current value into
     * the transaction.
     */
    val selectedOrderType = MutableStateFlow("In-Store")
    /**
     * Added into cartGrandTotal and passed by checkout as the tip of the transaction.
     */
    val tipAmount = MutableStateFlow(0.0) // Tipping feature state

    // Cart subtotal from the line totals
    val cartSubtotal: StateFlow<Double> = combine(cartItems, _cartItems, PosViewModelCartSubtotalClosure())
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Recomputed whenever the lines, either cart discount or the redeemed points change.
     */
    val cartTotalDiscount: StateFlow<Double> = combine(
        cartItems,
        cartLevelDiscountPercent,
        cartLevelDiscountFixed,
        redeemedLoyaltyPoints,
        PosViewModelCartTotalDiscountClosure()
    ).stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    // Tax on the items that are not tax-free
    val cartTax: StateFlow<Double> = combine(
        cartItems,
        cartTotalDiscount
    ) { items, _ ->
        val taxableSubtotal = items.filter { !it.product.isTaxFree }.sumOf { it.lineTotal }

        // Tax rate comes from the store settings
        (taxableSubtotal * (_storeSettings.value.taxRatePercent / 100.0)).coerceAtLeast(0.0)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Combines subtotal, discount and tax. It is Eagerly so that checkout and the receipt preview
     * can read .value without a collector.
     */
    val cartTotal: StateFlow<Double> = combine(
        cartSubtotal,
        cartTotalDiscount,
        cartTax,
        PosViewModelCartTotalClosure()
    ).stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * The amount charged at checkout, which also drives the earned loyalty points, the cash pay-in
     * and the change given.
     */
    val cartGrandTotal: StateFlow<Double> = combine(
        cartTotal,
        tipAmount,
        PosViewModelCartGrandTotalClosure()
    ).stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    // Held Orders State Stack
    private val _heldOrders = MutableStateFlow<List<HeldOrder>>(emptyList())
    /**
     * Held orders exist only in this MutableStateFlow; nothing in the view model writes them to
     * the database or prefs.
     */
    val heldOrders: StateFlow<List<HeldOrder>> = _heldOrders.asStateFlow()

    // Modals Visibility
    val showScannerModal = MutableStateFlow(false)
    val showHardwareScannerModal = MutableStateFlow(false)
    /**
     * Holds the product being edited, and null hides the dialog. deleteProduct sets it back to
     * null after the row is deleted.
     */
    val showAddEditProductDialog = MutableStateFlow<ProductEntity?>(null)
    val isCreatingNewProduct = MutableStateFlow(false)
    val showAddExpenseDialog = MutableStateFlow(false)
    /**
     * Set together with receiptItems. viewPastReceipt and previewCartReceipt set the items first,
     * so a UI reacting to the receipt already sees the matching lines; processCheckout writes the
     * receipt only when showGlobalReceiptDialog is true.
     */
    val completedReceipt = MutableStateFlow<TransactionEntity?>(null)
    val receiptItems = MutableStateFlow<List<TransactionItemEntity>>(emptyList())
    /**
     * Written by every scanBarcode outcome except empty input, which reports only through the
     * callback.
     */
    val lastScanStatusMessage = MutableStateFlow<String?>(null)

    val showStoreSettingsModal = MutableStateFlow(false)
    val showHeldOrdersModal = MutableStateFlow(false)
    val showCustomerModal = MutableStateFlow(false)
    val showCashDrawerModal = MutableStateFlow(false)
    val showQuickItemModal = MutableStateFlow(false)
    /**
     * The transaction picked for a refund; the refund itself runs through processRefund.
     */
    val refundTargetTransaction = MutableStateFlow<TransactionEntity?>(null)

    // Bulk import state
    internal val _isBulkImporting = MutableStateFlow(false)
    /**
     * Set to true when importProductsFromCsv starts; the Main-thread closures it calls afterwards
     * receive this view model.
     */
    val isBulkImporting: StateFlow<Boolean> = _isBulkImporting.asStateFlow()

    /**
     * Holds the result of the last CSV import until clearImportSummary sets it back to null.
     */
    internal val _lastImportSummary = MutableStateFlow<ProductImportExportHelper.ImportSummary?>(null)
    val lastImportSummary: StateFlow<ProductImportExportHelper.ImportSummary?> = _lastImportSummary.asStateFlow()

    // Format helper
    fun formatCurrency(amount: Double): String {
        // A non-blank custom symbol wins over the active currency's symbol, but the number of
        // decimals always comes from the active currency. For example, a custom symbol "Rs" with a
        // two-decimal currency calls CurrencyHelper.format(amount, "Rs", 2).
        val symbol = if (_storeSettings.value.customCurrencySymbol.isNotBlank()) {
            _storeSettings.value.customCurrencySymbol
        } else {
            _activeCurrency.value.symbol
        }
        return CurrencyHelper.format(amount, symbol, _activeCurrency.value.decimals)
    }

    fun selectCurrency(currency: CurrencyInfo) {
        // Only a currency that is both auto-detected and coded "AUTO" takes the detection path.
        // That path clears the custom symbol, so formatCurrency falls back to the detected
        // currency's own symbol.
        if (currency.isAutoDetected && currency.code == "AUTO") {
            _activeCurrency.value = CurrencyHelper.detectDeviceCurrency()
            val newSettings = _storeSettings.value.copy(
                currencyCode = "AUTO",
                customCurrencySymbol = ""
            )
            _storeSettings.value = newSettings
            persistStoreSettings(newSettings)
        } else {
            // A chosen currency also writes its symbol into customCurrencySymbol, so
            // formatCurrency takes the custom branch with that same symbol.
            _activeCurrency.value = currency
            val newSettings = _storeSettings.value.copy(
                currencyCode = currency.code,
                customCurrencySymbol = currency.symbol
            )
            _storeSettings.value = newSettings
            persistStoreSettings(newSettings)
        }
    }

    // Keep settings and active currency in sync when user changes StoreSettings elsewhere in code
    fun updateStoreSettings(newSettings: StoreSettings) {
        // A code matching no preset leaves _activeCurrency unchanged, whereas the constructor
        // falls back to the device currency. restoreDatabaseFromUri calls this from an IO
        // coroutine, which MutableStateFlow allows from any thread.
        _storeSettings.value = newSettings
        persistStoreSettings(newSettings)
        if (newSettings.currencyCode == "AUTO") {
            _activeCurrency.value = CurrencyHelper.detectDeviceCurrency()
        } else {
            val info = CurrencyHelper.presetCurrencies.find { it.code == newSettings.currencyCode }
            if (info != null) {
                _activeCurrency.value = info
            }
        }
    }

    // Copy the selected image to local app storage
    suspend fun saveUpiQrCodeImage(sourceUri: android.net.Uri): String {
        // Has no withContext, so the file and decode work runs on the caller's dispatcher. Each
        // save gets a new name from currentTimeMillis, and the previous image file is deleted
        // before the copy. The result is the new absolute path, or "" when any exception is
        // caught.
        return try {
            val context = getApplication<Application>()
            val inputStream = context.contentResolver.openInputStream(sourceUri)
            val fileName = "upi_qr_code_${System.currentTimeMillis()}.png"
            val outputFile = java.io.File(context.filesDir, fileName)

            // Delete old QR code image if exists
            val currentPath = _storeSettings.value.upiQrImagePath
            if (currentPath.isNotBlank()) {
                val oldFile = java.io.File(currentPath)
                if (oldFile.exists()) {
                    oldFile.delete()
                }
            }

            // Save the file
            java.io.FileOutputStream(outputFile).use { output ->
                inputStream?.copyTo(output)
            }

            val filePath = outputFile.absolutePath

            // Decode the QR image to extract UPI details
            val decodedUri = com.example.util.UpiQrHelper.decodeQrFromUri(context, sourceUri)
            // Stays null when nothing was decoded, and then the existing upiId and merchant name
            // are kept.
            var parsedUpi: com.example.util.UpiData? = null
            if (!decodedUri.isNullOrBlank()) {
                parsedUpi = com.example.util.UpiQrHelper.parseUpiUri(decodedUri)
            }

            // Update current StoreSettings with QR image path
            val currentSettings = _storeSettings.value
            // Parsed values replace the stored UPI id and payee name only when they are non-blank.
            // The payload takes the decoded text whenever decoding returned non-null.
            val updatedSettings = currentSettings.copy(
                upiQrImagePath = filePath,
                upiId = if (parsedUpi != null && parsedUpi.payeeVpa.isNotBlank()) parsedUpi.payeeVpa else currentSettings.upiId,
                upiMerchantName = if (parsedUpi != null && parsedUpi.payeeName.isNotBlank()) parsedUpi.payeeName else currentSettings.upiMerchantName,
                upiQrPayload = decodedUri ?: currentSettings.upiQrPayload
            )
            
            // Memory is updated before prefs, the same order used by every settings setter here.
            _storeSettings.value = updatedSettings
            persistStoreSettings(updatedSettings)
            filePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // Remove saved custom QR image
    fun removeUpiQrCodeImage() {
        // Clears the image path and payload but keeps upiId and upiMerchantName, so a dynamic QR
        // can still be built from a typed-in UPI id.
        val currentPath = _storeSettings.value.upiQrImagePath
        if (currentPath.isNotBlank()) {
            val file = java.io.File(currentPath)
            if (file.exists()) {
                file.delete()
            }
        }
        val updatedSettings = _storeSettings.value.copy(
            upiQrImagePath = "",
            upiQrPayload = ""
        )
        _storeSettings.value = updatedSettings
        persistStoreSettings(updatedSettings)
    }

    /**
     * Unlike saveUpiQrCodeImage, this switches to Dispatchers.IO itself. Images go into
     * filesDir/product_images with a time-stamped name, and the method returns the absolute path,
     * or "" when any exception is caught.
     */
    suspend fun saveProductImage(sourceUri: Uri): String {
        return withContext(Dispatchers.IO) {
            try {
                val context = getApplication<Application>()
                val directory = File(context.filesDir, "product_images")
                if (!directory.exists()) {
                    directory.mkdirs()
                }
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
        // Changes only the dynamic-QR flag, with the usual memory-then-prefs write.
        val updated = _storeSettings.value.copy(isDynamicUpiQrEnabled = enabled)
        _storeSettings.value = updated
        persistStoreSettings(updated)
    }

    /**
     * Returns a Bitmap containing a Dynamic UPI payment QR code pre-filled with the
     * merchant's UPI settings and the given amount, or null when no UPI ID is available.
     */
    fun generateDynamicUpiQrBitmap(amount: Double, sizePx: Int = 512): Bitmap? {
        // Runs on the caller's thread. The payee name is the merchant name or, if that is blank,
        // the store name. The currency is always "INR" and the note is always "POS Bill Payment".
        val settings = _storeSettings.value
        val activeUpi = settings.upiId.trim()
        // ifBlank runs before trim, so a merchant name made only of spaces counts as blank and the
        // store name is used.
        val activePayee = settings.upiMerchantName.ifBlank { settings.storeName }.trim()
        
        // If no manual UPI ID is set, fall back to the VPA in the stored QR payload
        var targetUpi = activeUpi
        // With upiId blank and a saved payload, the VPA parsed from that payload is used. If
        // parsing gives null, targetUpi becomes "" and the method returns null.
        if (targetUpi.isBlank() && settings.upiQrPayload.isNotBlank()) {
            val parsed = com.example.util.UpiQrHelper.parseUpiUri(settings.upiQrPayload)
            targetUpi = parsed?.payeeVpa ?: ""
        }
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
        // Resolves the VPA and payee exactly as generateDynamicUpiQrBitmap does, so for the same
        // settings and amount the URI equals the text encoded in that bitmap. The two methods must
        // be changed together.
        val settings = _storeSettings.value
        val activeUpi = settings.upiId.trim()
        val activePayee = settings.upiMerchantName.ifBlank { settings.storeName }.trim()

        var targetUpi = activeUpi
        if (targetUpi.isBlank() && settings.upiQrPayload.isNotBlank()) {
            val parsed = com.example.util.UpiQrHelper.parseUpiUri(settings.upiQrPayload)
            targetUpi = parsed?.payeeVpa ?: ""
        }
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

    fun destinationToLockedWindow(dest: PosNavigationDestination): LockedWindow {
        // The when is an expression over an enum, so it must be exhaustive; a new destination will
        // not compile until it is mapped to a window.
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

    /**
     * Each window reads its own lock flag from the current settings, so a lock change takes effect
     * on the next navigation.
     */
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

    /**
     * Every user navigation enters here, so lock checks apply to screen changes and to
     * navigateBack.
     */
    fun navigateTo(dest: PosNavigationDestination) {
        // Re-selecting the current screen does nothing, unless a PIN prompt is pending. For
        // example, at HOME with no prompt, navigateTo(HOME) returns at once.
        if (dest == _currentDestination.value && pendingSecurityTarget.value == null) return

        // Perform Security Lock Handshake Check
        val windowToLock = destinationToLockedWindow(dest)
        // A locked target only records the pending target and returns; the screen does not change
        // until onSecurityPinVerified runs.
        if (isWindowLocked(windowToLock)) {
            pendingSecurityTarget.value = if (dest == PosNavigationDestination.SETTINGS) {
                SecurityTarget.Settings
            } else {
                SecurityTarget.Screen(dest)
            }
            return
        }

        // Leaving SETTINGS does not overwrite previousDestination, so back from settings goes to
        // the screen opened before them.
        if (_currentDestination.value != PosNavigationDestination.SETTINGS) {
            previousDestination = _currentDestination.value
        }

        // Reaching SETTINGS also opens the settings modal.
        if (dest == PosNavigationDestination.SETTINGS) {
            showStoreSettingsModal.value = true
        }
        _currentDestination.value = dest
    }

    /**
     * Goes through navigateTo, so a locked previous screen asks for the PIN again. A previous
     * screen of SETTINGS is mapped to HOME.
     */
    fun navigateBack() {
        val target = if (previousDestination == PosNavigationDestination.SETTINGS) {
            PosNavigationDestination.HOME
        } else {
            previousDestination
        }
        navigateTo(target)
    }

    /**
     * When settings are unlocked the modal is opened before navigating. If SETTINGS is already
     * current, navigateTo returns early but the modal still shows.
     */
    fun requestOpenSettings() {
        if (isWindowLocked(LockedWindow.SETTINGS)) {
            pendingSecurityTarget.value = SecurityTarget.Settings
        } else {
            showStoreSettingsModal.value = true
            navigateTo(PosNavigationDestination.SETTINGS)
        }
    }

    /**
     * A plain string comparison against the stored PIN.
     */
    fun verifySecurityPin(pin: String): Boolean {
        return pin == _storeSettings.value.securityPin
    }

    /**
     * Does not check the PIN itself; the caller must have had verifySecurityPin return true first.
     * It sets the destination directly instead of calling navigateTo, whose lock check would raise
     * the same prompt again. The pending target is cleared in every case.
     */
    fun onSecurityPinVerified() {
        val target = pendingSecurityTarget.value
        when (target) {
            is SecurityTarget.Screen -> {
                // previousDestination is not recorded when moving into or out of SETTINGS, which
                // matches the rule in navigateTo.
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
        pendingSecurityTarget.value = null
    }

    /**
     * Drops the prompt without moving, so the current screen stays as it was.
     */
    fun dismissSecurityPrompt() {
        pendingSecurityTarget.value = null
    }

    /**
     * The old PIN must match, and the new one must be exactly six characters that are all digits.
     * For example, "12345" and "12a456" both return false and change nothing. Char.isDigit also
     * accepts non-ASCII decimal digits.
     */
    fun changeSecurityPin(currentPin: String, newPin: String): Boolean {
        if (currentPin != _storeSettings.value.securityPin) {
            return false
        }
        if (newPin.length != 6 || !newPin.all { it.isDigit() }) {
            return false
        }
        
        val updated = _storeSettings.value.copy(securityPin = newPin)
        _storeSettings.value = updated
        persistStoreSettings(updated)
        return true
    }

    /**
     * Exhaustive over LockedWindow, like isWindowLocked; each case copies the settings with one
     * lock flag changed.
     */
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

    /**
     * The old tier rate is captured before the switch so it can be reverted. A customer with a
     * positive tier rate raises cart lines to that rate. Clearing the customer resets lines that
     * carry the old rate. Points redeemed for the previous customer are dropped.
     */
    fun selectCustomer(customer: CustomerEntity?) {
        val oldCustomer = selectedCustomer.value
        val oldTierDiscount = oldCustomer?.tierDiscountRate ?: 0.0
        
        selectedCustomer.value = customer
        redeemedLoyaltyPoints.value = 0 // clear redeemed points on customer switch
        
        // Dynamically apply or clear tier discounts for active cart items
        if (customer != null && customer.tierDiscountRate > 0.0) {
            applyCustomerTierDiscount(customer.tierDiscountRate)
        } else if (customer == null && oldTierDiscount > 0.0) {
            // Revert old tier discount level on the active cart items
            _cartItems.value = _cartItems.value.map { item ->
                if (item.discountRate == oldTierDiscount) {
                    // Lines are matched by exact equality with the old tier rate, so any line at
                    // that rate is reset to 0, whether the rate came from the tier or was typed
                    // in. For example, old rate 0.05 and a line at 0.05 becomes 0.0.
                    item.copy(discountRate = 0.0)
                } else {
                    item
                }
            }
        }
    }

    /**
     * Same behaviour as selectCustomer.
     */
    fun setSelectedCustomer(customer: CustomerEntity?) {
        selectCustomer(customer)
    }

    /**
     * Only raises rates. A line already at 0.2 keeps it when the tier is 0.1, and a line at 0.0
     * goes up to 0.1.
     */
    private fun applyCustomerTierDiscount(rate: Double) {
        _cartItems.value = _cartItems.value.map { item ->
            if (item.discountRate < rate) {
                item.copy(discountRate = rate)
            } else {
                item
            }
        }
    }

    /**
     * Ignored when no customer is selected. The value is clamped to the range from 0 to the
     * balance, so asking for 150 with 100 points stores 100, and -5 stores 0.
     */
    fun redeemPoints(points: Int) {
        val customer = selectedCustomer.value ?: return
        val clamped = points.coerceIn(0, customer.loyaltyPoints)
        redeemedLoyaltyPoints.value = clamped
    }

    /**
     * Calculates smart quick cash tender increments (Bank Notes, Rounding numbers) that are >= amount.
     */
    fun calculateQuickCashPresets(amount: Double): List<Double> {
        if (amount <= 0) return listOf(10.0, 20.0, 50.0, 100.0)
        val presets = mutableSetOf<Double>()
        presets.add(amount) // exact amount
        
        // Rounding nearest 5
        val nearest5 = Math.ceil(amount / 5.0) * 5.0
        if (nearest5 >= amount) presets.add(nearest5)
        
        // Rounding nearest 10
        val nearest10 = Math.ceil(amount / 10.0) * 10.0
        if (nearest10 >= amount) presets.add(nearest10)
        
        // Rounding nearest 20
        val nearest20 = Math.ceil(amount / 20.0) * 20.0
        if (nearest20 >= amount) presets.add(nearest20)
        
        // Rounding nearest 50
        val nearest50 = Math.ceil(amount / 50.0) * 50.0
        if (nearest50 >= amount) presets.add(nearest50)
        
        // Rounding nearest 100
        val nearest100 = Math.ceil(amount / 100.0) * 100.0
        if (nearest100 >= amount) presets.add(nearest100)
        
        // Sorted ascending and capped at five values.
        return presets.filter { it >= amount }.sorted().take(5)
    }

    // --- HOLD / RESTORE ACTIVE CART --- //
    fun holdCurrentCart(noteOrName: String = "") {
        // An empty cart is not held. The name is the note if one is given, otherwise the customer
        // name, otherwise "Ticket #n" where n is the held count plus one. Only the items, customer
        // and note are stored, and clearCart then zeroes the cart discounts, tip, order type and
        // redeemed points, so a resumed order starts without them.
        val currentList = _cartItems.value
        if (currentList.isEmpty()) return
        val customerName = selectedCustomer.value?.name ?: "Ticket #${_heldOrders.value.size + 1}"
        val heldOrder = HeldOrder(
            id = UUID.randomUUID().toString(),
            referenceName = if (noteOrName.isNotBlank()) noteOrName else customerName,
            items = currentList,
            customer = selectedCustomer.value,
            memo = noteOrName
        )
        // += assigns a new list to value, so collectors receive the updated list.
        _heldOrders.value += heldOrder
        clearCart()
        // Set directly rather than through selectCustomer, so the tier rates already inside the
        // held lines stay as they were.
        selectedCustomer.value = null
    }

    /**
     * The order is looked up before anything changes. A non-empty current cart is held first under
     * the note "Parked before recall", which becomes its reference name. The held items and
     * customer are then restored and the order is removed by id.
     */
    fun resumeHeldOrder(orderId: String) {
        val order = _heldOrders.value.find { it.id == orderId } ?: return
        // Swap current normal cart with held order to prevent loss
        val currentCart = _cartItems.value
        if (currentCart.isNotEmpty()) {
            // Hold active cart silently first if it's not empty
            holdCurrentCart("Parked before recall")
        }
        _cartItems.value = order.items
        selectedCustomer.value = order.customer
        // Delete from hold list
        _heldOrders.value = _heldOrders.value.filter { it.id != orderId }
    }

    /**
     * Removes by id; an unknown id leaves the list as it was.
     */
    fun deleteHeldOrder(orderId: String) {
        _heldOrders.value = _heldOrders.value.filter { it.id != orderId }
    }
    /**
     * Lines are merged by product id. The merged line keeps the higher of its own rate and the
     * customer's tier rate, so an existing line at 0.0 with a 0.1 tier ends at 0.1 with its
     * quantity raised by qty. A new line starts at the tier rate.
     */
    fun addToCart(product: ProductEntity, qty: Int = 1) {
        val customer = selectedCustomer.value
        val tierRate = customer?.tierDiscountRate ?: 0.0
        
        val currentList = _cartItems.value.toMutableList()
        val existingIdx = currentList.indexOfFirst { it.product.id == product.id }
        if (existingIdx >= 0) {
            val item = currentList[existingIdx]
            val curRate = maxOf(item.discountRate, tierRate)
            currentList[existingIdx] = item.copy(
                quantity = item.quantity + qty,
                discountRate = curRate
            )
        } else {
            currentList.add(CartItem(product, qty, discountRate = tierRate))
        }
        _cartItems.value = currentList
    }

    /**
     * The product id is the current time in milliseconds. The barcode is "CUSTOM-" plus that
     * time's last four digits, so a time ending in 12345 gives "CUSTOM-2345". processCheckout uses
     * the "CUSTOM-" prefix to skip stock deduction, and two items added in the same millisecond
     * share an id and merge into one line.
     */
    fun addCustomItem(name: String, price: Double, quantity: Int = 1, isTaxFree: Boolean = false, costPrice: Double = 0.0) {
        val idOffset = System.currentTimeMillis()
        val customProduct = ProductEntity(
            id = idOffset,
            name = name,
            barcode = "CUSTOM-${idOffset % 10000}",
            category = "Custom Item",
            price = price,
            costPrice = costPrice,
            stock = 999, // effectively infinite inventory capacity
            isTaxFree = isTaxFree,
            iconEmoji = "🏷️"
        )
        addToCart(customProduct, quantity)
    }

    /**
     * Adds delta to the line's quantity and removes the line once the result is zero or less; for
     * example, quantity 1 with delta -1 removes it. An unknown id emits nothing.
     */
    fun updateCartQuantity(productId: Long, delta: Int) {
        val currentList = _cartItems.value.toMutableList()
        val idx = currentList.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            val newQty = currentList[idx].quantity + delta
            if (newQty <= 0) {
                currentList.removeAt(idx)
            } else {
                currentList[idx] = currentList[idx].copy(quantity = newQty)
            }
            _cartItems.value = currentList
        }
    }

    /**
     * Sets an absolute quantity instead of a delta; zero or less removes the line.
     */
    fun setCartItemQuantity(productId: Long, quantity: Int) {
        val currentList = _cartItems.value.toMutableList()
        val idx = currentList.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            if (quantity <= 0) {
                currentList.removeAt(idx)
            } else {
                currentList[idx] = currentList[idx].copy(quantity = quantity)
            }
            _cartItems.value = currentList
        }
    }

    /**
     * Replaces both the fixed discount value and the rate on the line with the given values.
     */
    fun updateCartItemDiscount(productId: Long, discountValue: Double, discountRate: Double) {
        val currentList = _cartItems.value.toMutableList()
        val idx = currentList.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            currentList[idx] = currentList[idx].copy(
                discountValue = discountValue,
                discountRate = discountRate
            )
            _cartItems.value = currentList
        }
    }

    /**
     * Sets a percentage preset and zeroes the fixed amount, so only the preset takes effect.
     */
    fun applyCartDiscountPreset(rate: Double) {
        cartLevelDiscountPercent.value = rate
        cartLevelDiscountFixed.value = 0.0
    }

    /**
     * Removes every line with that product id; since lines are merged by id, that is at most one
     * line.
     */
    fun removeFromCart(productId: Long) {
        _cartItems.value = _cartItems.value.filter { it.product.id != productId }
    }

    /**
     * Resets the lines, cart discounts, tip, order type and redeemed points but leaves
     * selectedCustomer. holdCurrentCart clears the customer on its own.
     */
    fun clearCart() {
        _cartItems.value = emptyList()
        cartLevelDiscountFixed.value = 0.0
        cartLevelDiscountPercent.value = 0.0
        tipAmount.value = 0.0
        selectedOrderType.value = "In-Store"
        redeemedLoyaltyPoints.value = 0
    }

    /**
     * A suspend call with no dispatcher switch, so it runs in the caller's coroutine context.
     */
    suspend fun loadTransactionItems(txId: Long): List<TransactionItemEntity> {
        return txDao.getItemsForTransaction(txId)
    }

    /**
     * Loads the lines on Dispatchers.IO, then sets the items before the receipt so the dialog
     * opens with matching lines.
     */
    fun viewPastReceipt(tx: TransactionEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val items = txDao.getItemsForTransaction(tx.id)
            receiptItems.value = items
            completedReceipt.value = tx
        }
    }

    /**
     * Builds an unsaved draft receipt from the current cart and shows it as the receipt preview.
     */
    fun previewCartReceipt(orderType: String = "In-Store") {
        // An empty cart shows no preview. Totals are read from the Eagerly cart flows and line
        // costs come from CartItem.lineCost.
        val items = _cartItems.value
        if (items.isEmpty()) return

        val grandTotal = cartGrandTotal.value
        val subtotal = cartSubtotal.value
        val discountTotal = cartTotalDiscount.value
        val taxAmount = cartTax.value
        val totalCostOfGoods = items.sumOf { it.lineCost }

        val customer = selectedCustomer.value

        // Built with positional arguments, which must stay in the order of TransactionEntity's
        // constructor; only costTotal is named. Nothing is written to the database: the id is 0
        // and the receipt number carries the "DRAFT-" prefix.
        val preview = TransactionEntity(
            0L,
            "DRAFT-${System.currentTimeMillis() % 1000000}",
            System.currentTimeMillis(),
            "Pending Tender",
            subtotal,
            taxAmount,
            discountTotal,
            grandTotal,
            0.0,
            0.0,
            grandTotal,
            0.0,
            "Cart Receipt Preview",
            orderType,
            customer?.name ?: "Walk-in Customer",
            customer?.id ?: 0L,
            costTotal = totalCostOfGoods
        )

        // Preview lines use transactionId 0 because the preview has no saved row.
        val previewItems = items.map { item ->
            TransactionItemEntity(
                transactionId = 0L,
                productId = item.product.id,
                productName = item.product.name,
                quantity = item.quantity,
                unitPrice = item.product.price,
                costPrice = item.product.costPrice,
                discountValue = item.discountValue,
                discountRate = item.discountRate,
                totalPrice = item.lineTotal,
                batchNumber = item.product.batchNumber,
                expiryDate = item.product.expiryDate
            )
        }
        // Items are set before the receipt, as in viewPastReceipt.
        receiptItems.value = previewItems
        completedReceipt.value = preview
    }


    /**
     * Payload parser for scanned QR code / barcode strings.
     * Supports:
     * 1. Plain barcode/SKU (returns 1 item with qty 1)
     * 2. Single product with multiplier: "SKU,2", "SKU*2", "SKU x2", "SKU:2"
     * 3. Multi-item comma/semicolon/pipe/newline separated list: "SKU1,2;SKU2,4"
     * 4. JSON array: ["SKU1", {"barcode":"SKU2","qty":3}]
     * 5. JSON object containing items array
     */
    private fun parseScannedPayload(raw: String): List<ScannedItemRequest> {
        // Tries a JSON array first, then a JSON object with a list, then plain-text splitting. A
        // JSON attempt that throws or yields no items falls through to the next step.
        val cleanRaw = raw.trim()
        if (cleanRaw.isEmpty()) return emptyList()

        // 1. Try to parse as JSON Array
        if (cleanRaw.startsWith("[") && cleanRaw.endsWith("]")) {
            try {
                val array = JSONArray(cleanRaw)
                val items = mutableListOf<ScannedItemRequest>()
                for (idx in 0 until array.length()) {
                    val obj = array.optJSONObject(idx)
                    if (obj != null) {
                        // org.json's optString returns "" for a missing key, so the chain takes
                        // the first non-blank of barcode, code, sku and id.
                        val code = obj.optString("barcode").ifBlank {
                            obj.optString("code").ifBlank {
                                obj.optString("sku").ifBlank {
                                    obj.optString("id")
                                }
                            }
                        }
                        // The nested defaults prefer qty, then quantity, then count, then 1, and
                        // the result is at least 1. For example, {"code":"A1","quantity":3}
                        // becomes ("A1", 3), and {"barcode":"B","qty":0} becomes ("B", 1).
                        val qty = obj.optInt("qty", obj.optInt("quantity", obj.optInt("count", 1))).coerceAtLeast(1)
                        if (code.isNotBlank()) {
                            items.add(ScannedItemRequest(code.trim(), qty))
                        }
                    } else {
                        // Elements that are not objects are read as strings and run through the
                        // multiplier parser, so "A1x2" becomes ("A1", 2).
                        val strVal = array.optString(idx)
                        if (strVal.isNotBlank()) {
                            items.add(parseSingleItemOrMultiplier(strVal))
                        }
                    }
                }
                // An array that yields no items falls through to the later steps instead of
                // returning empty.
                if (items.isNotEmpty()) return items
            } catch (e: Throwable) {
                // Fail silently and try other parsing methods
            }
        }

        // 2. Try to parse as JSON Object containing items/products list
        if (cleanRaw.startsWith("{") && cleanRaw.endsWith("}")) {
            try {
                val obj = JSONObject(cleanRaw)
                // The object form looks for an "items" array, then a "products" array. Its item
                // objects accept fewer keys than the array form: no "id" code and no "count"
                // quantity.
                val arr = obj.optJSONArray("items") ?: obj.optJSONArray("products")
                if (arr != null) {
                    val items = mutableListOf<ScannedItemRequest>()
                    for (idx in 0 until arr.length()) {
                        val itemObj = arr.optJSONObject(idx)
                        if (itemObj != null) {
                            val code = itemObj.optString("barcode").ifBlank {
                                itemObj.optString("code").ifBlank {
                                    itemObj.optString("sku")
                                }
                            }
                            val qty = itemObj.optInt("qty", itemObj.optInt("quantity", 1)).coerceAtLeast(1)
                            if (code.isNotBlank()) {
                                items.add(ScannedItemRequest(code.trim(), qty))
                            }
                        }
                    }
                    // An object without a usable list also falls through to plain-text splitting.
                    if (items.isNotEmpty()) return items
                }
            } catch (e: Throwable) {
                // Fail silently
            }
        }

        // 3. Fallback: Split by common separators
        // Separators: line breaks, comma, semicolon, pipe
        val lines = cleanRaw.split(Regex("[\\r\\n]+")).map { it.trim() }.filter { it.isNotEmpty() }

        val flatTokens = mutableListOf<String>()
        // Each non-empty line is split on semicolons, pipes and commas, unless its only comma is a
        // trailing "code,number" pair. "SKU,2" stays whole and becomes a code with a quantity,
        // while "A,B" becomes two tokens.
        for (line in lines) {
            // If line has internal delimiters like ; or |, or comma that isn't just a qty part (e.g. "SKU1,2;SKU2,4")
            if (line.contains(";") || line.contains("|") || (line.contains(",") && !line.matches(Regex("^[^,]+,\\s*\\d+$")))) {
                val subTokens = line.split(Regex("[;|,]")).map { it.trim() }.filter { it.isNotEmpty() }
                flatTokens.addAll(subTokens)
            } else {
                // Single line value
                flatTokens.add(line)
            }
        }

        // Checked before the final parse so input made only of separators returns empty.
        if (flatTokens.isEmpty()) return emptyList()

        return flatTokens.map { token ->
            parseSingleItemOrMultiplier(token)
        }
    }

    /**
     * Parses a token like "SKU123" or "SKU123*2", "SKU123x2", "SKU123,2", "SKU123:2".
     */
    private fun parseSingleItemOrMultiplier(token: String): ScannedItemRequest {
        // The lazy code group stops at the last separator that is followed only by digits. For
        // example, "ABC x3" and "ABC*3" both give ("ABC", 3). A zero quantity becomes 1, and
        // digits too long for Int make toIntOrNull null, which also gives 1.
        val cleanToken = token.trim()
        // Check for multiplier patterns: code,qty or code*qty or code xqty or code:qty
        val multiplierRegex = Regex("^(.+?)\\s*[*xX:,]\\s*(\\d+)$")
        val match = multiplierRegex.matchEntire(cleanToken)
        if (match != null) {
            val code = match.groupValues[1].trim()
            val qty = match.groupValues[2].toIntOrNull()?.coerceAtLeast(1) ?: 1
            return ScannedItemRequest(codeOrSku = code, quantity = qty)
        }
        return ScannedItemRequest(codeOrSku = cleanToken, quantity = 1)
    }

    /**
     * Scans a barcode. Supports single barcode lookup, generic plain text barcode,
     * and multi-item / quantity / JSON QR code payload scanning.
     * Performs database lookups on Dispatchers.IO, resolves all items,
     * and adds them to the cart sequentially on Dispatchers.Main.
     */
    fun scanBarcode(barcode: String, onResult: (Boolean, String) -> Unit) {
        val cleanBarcode = barcode.trim()
        // Empty input calls onResult synchronously on the caller's thread; every later outcome
        // calls it from the IO coroutine.
        if (cleanBarcode.isEmpty()) {
            onResult(false, "Scanned code is empty")
            return
        }

        // Play beep tone to confirm the scan was read
        com.example.util.BarcodeBeepHelper.playBeep(getApplication<android.app.Application>())

        // The beep above plays before parsing, so invalid input beeps too. Everything from here,
        // including every onResult call, runs on Dispatchers.IO.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            val requestedItems = parseScannedPayload(cleanBarcode)
            if (requestedItems.isEmpty()) {
                lastScanStatusMessage.value = "Invalid barcode format: $cleanBarcode"
                onResult(false, "Invalid barcode format")
                return@launch
            }

            // A snapshot of the Eagerly catalogue list, used for the in-memory fallback when the
            // database has no barcode match.
            val allProds = allProducts.value
            var totalAddedCount = 0
            var totalQtyAdded = 0
            val notFoundItems = mutableListOf<String>()
            val expiredItems = mutableListOf<String>()
            var lastAddedProduct: ProductEntity? = null

            for (req in requestedItems) {
                // First query the database directly
                val dbMatch = productDao.getProductByBarcode(req.codeOrSku)
                // Then fall back to the in-memory product list
                val product = dbMatch ?: allProds.find {
                    it.barcode.equals(req.codeOrSku, ignoreCase = true) ||
                    it.sku.equals(req.codeOrSku, ignoreCase = true) ||
                    it.id.toString() == req.codeOrSku
                }

                // A product is looked up by barcode in the database first. Failing that, the
                // in-memory list is searched by barcode or SKU ignoring case, or by the id as
                // text. Expired products are never added; their names are collected for the
                // feedback message.
                if (product == null) {
                    notFoundItems.add(req.codeOrSku)
                } else if (product.isExpired) {
                    expiredItems.add(product.name)
                } else {
                    // Each match is handed to Main and finished before the next lookup starts, so
                    // items reach the cart in payload order. The counters update only after that
                    // hand-off returns.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main, PosViewModelScanBarcodeClosure(this@PosViewModel, product, req))
                    totalAddedCount++
                    totalQtyAdded += req.quantity
                    lastAddedProduct = product
                }
            }

            // Report the result
            if (requestedItems.size <= 1 && !cleanBarcode.contains("\n") && !cleanBarcode.contains(",") && !cleanBarcode.startsWith("[")) {
                // Standard single barcode scan flow feedback
                if (lastAddedProduct != null) {
                    // This single-item branch runs only for one request without newline, comma or
                    // leading bracket. "ABC*2" lands here and shows " (x2)", while "ABC,2"
                    // contains a comma and gets bulk-style feedback even though it holds one item.
                    val qtyStr = if (requestedItems.first().quantity > 1) " (x${requestedItems.first().quantity})" else ""
                    val msg = "Added '${lastAddedProduct.name}'$qtyStr to cart!"
                    lastScanStatusMessage.value = msg
                    // The amount shown is the unit price times the scanned quantity, formatted
                    // with formatCurrency.
                    onResult(true, "Scanned: ${lastAddedProduct.name}$qtyStr (${formatCurrency(lastAddedProduct.price * requestedItems.first().quantity)})")
                } else if (expiredItems.isNotEmpty()) {
                    val errorMsg = "⚠️ EXPIRED: '${expiredItems.first()}'. Check safety alert."
                    lastScanStatusMessage.value = errorMsg
                    onResult(false, errorMsg)
                } else {
                    val errorMsg = "No product found with barcode: $cleanBarcode"
                    lastScanStatusMessage.value = errorMsg
                    onResult(false, errorMsg)
                }
            } else {
                // Bulk QR Code Scanning Summary Feedback
                if (totalAddedCount > 0) {
                    // For example, three requests with two added for five units and one unknown
                    // give "Bulk QR: Added 2 item(s) (5 units) to cart! (1 not found)".
                    var summary = "Bulk QR: Added $totalAddedCount item(s) ($totalQtyAdded units) to cart!"
                    if (notFoundItems.isNotEmpty()) {
                        summary += " (${notFoundItems.size} not found)"
                    }
                    if (expiredItems.isNotEmpty()) {
                        summary += " (${expiredItems.size} expired skipped)"
                    }
                    lastScanStatusMessage.value = summary
                    onResult(true, summary)
                } else {
                    // When nothing was added, expired items are reported ahead of the not-found
                    // message.
                    val errMsg = if (expiredItems.isNotEmpty()) {
                        "Bulk QR items expired: ${expiredItems.joinToString()}"
                    } else {
                        "Bulk QR failed: No matching items found in inventory"
                    }
                    lastScanStatusMessage.value = errMsg
                    onResult(false, errMsg)
                }
            }
        }
    }
    /**
     * Steps run in order on Dispatchers.IO: read the totals, insert the transaction, deduct stock
     * and insert the lines, update loyalty and credit, record a cash pay-in, reset the cart, and
     * publish the receipt. Each DAO call is separate. onSuccess is called from the IO coroutine,
     * not on Main.
     */
    fun processCheckout(
        paymentType: String,
        cashTendered: Double,
        voucherAmount: Double,
        memo: String,
        splitDetails: String,
        tip: Double,
        orderType: String,
        showGlobalReceiptDialog: Boolean = true,
        onSuccess: (TransactionEntity) -> Unit
    ) {
        val currentItems = _cartItems.value
        // An empty cart returns before launching, so onSuccess is never called.
        if (currentItems.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The totals are read before the reset below; reading them after would give the
            // cleared cart's zeros.
            val grandTotal = cartGrandTotal.value
            val subT = cartSubtotal.value
            val totalDisc = cartTotalDiscount.value
            val taxCalc = cartTax.value

            // Placeholder transaction used only to work out the cash share of a split tender
            val fakeTx = TransactionEntity(
                receiptNo = "", paymentType = paymentType,
                subtotal = 0.0, tax = 0.0, total = grandTotal,
                cashTendered = cashTendered,
                splitPaymentDetails = splitDetails
            )
            // For "Split Tender" the cash share is worked out by SplitPaymentHelper from a
            // transaction carrying only the total, tender and split details. Every other payment
            // type counts the whole grand total as cash.
            val cashPart = if (paymentType == "Split Tender") SplitPaymentHelper.getCashAmount(fakeTx) else grandTotal
            val totalCost = currentItems.sumOf { it.lineCost }

            // The last six digits of the time in milliseconds, so numbers repeat every million
            // milliseconds; the row id returned by the insert is the unique key.
            val receiptNo = "REC-${System.currentTimeMillis() % 1000000}"
            val activeCust = selectedCustomer.value
            // For cash, change is tendered minus total, floored at 0; for example, 50 tendered on
            // 37.5 gives 12.5. For split tender it is tendered minus the cash share, so 50
            // tendered with a 30 cash share gives 20. Any other payment type records the grand
            // total as tendered and no change.
            val txEntity = TransactionEntity(
                receiptNo = receiptNo,
                timestamp = System.currentTimeMillis(),
                paymentType = paymentType,
                subtotal = subT,
                tax = taxCalc,
                discount = totalDisc,
                total = grandTotal,
                tipAmount = tip,
                voucherAmount = voucherAmount,
                cashTendered = if (paymentType == "Cash" || paymentType == "Split Tender") cashTendered else grandTotal,
                changeGiven = if (paymentType == "Cash") (cashTendered - grandTotal).coerceAtLeast(0.0) else if (paymentType == "Split Tender") {
                    (cashTendered - cashPart).coerceAtLeast(0.0)
                } else 0.0,
                splitPaymentDetails = splitDetails,
                memo = memo,
                orderType = orderType,
                customerName = activeCust?.name ?: "Walk-in Customer",
                customerId = activeCust?.id ?: 0L,
                costTotal = totalCost
            )
            
            // The returned row id links the lines below and becomes the id of the finished
            // transaction.
            val txId = txDao.insertTransaction(txEntity)
            
            val itemsToSave = currentItems.map { item ->
                // Deduct inventory stock for catalogue products; custom items carry no stock
                if (!item.product.barcode.startsWith("CUSTOM-")) {
                    // Stock is deducted per line inside the map, in cart order, before the lines
                    // are inserted.
                    productDao.deductStock(item.product.id, item.quantity)
                }
                TransactionItemEntity(
                    transactionId = txId,
                    productId = item.product.id,
                    productName = item.product.name,
                    quantity = item.quantity,
                    unitPrice = item.product.price,
                    costPrice = item.product.costPrice,
                    discountValue = item.discountValue,
                    discountRate = item.discountRate,
                    totalPrice = item.lineTotal,
                    batchNumber = item.product.batchNumber,
                    expiryDate = item.product.expiryDate
                )
            }
            txDao.insertTransactionItems(itemsToSave)
            
            // Adjust Customer Loyalty Points & Ledger
            if (activeCust != null && activeCust.id > 0) {
                // Earn points
                val earn = (grandTotal * _storeSettings.value.loyaltyRatePerUnit).toInt()
                // Points earned are grandTotal times the loyalty rate, truncated by toInt, minus
                // the points redeemed; only customers with an id above 0 count. For example, 245.0
                // at rate 0.1 gives 24.5, which becomes 24, and with 30 redeemed the balance
                // changes by -6. A net of zero skips the write.
                val netPts = earn - redeemedLoyaltyPoints.value
                if (netPts != 0) {
                    customerDao.addLoyaltyPoints(activeCust.id, netPts)
                }
                
                // Credit ledger update if store credit or on-account payment used
                if (paymentType.contains("Store Credit", true) || paymentType.contains("On Account", true)) {
                    // Payment types containing "Store Credit" or "On Account", ignoring case, add
                    // the whole grand total to the customer's outstanding balance.
                    customerDao.adjustOutstandingBalance(activeCust.id, grandTotal)
                }
            }

            // Record Cash Movement record if Cash
            if (paymentType == "Cash" || splitDetails.contains("Cash")) {
                // The pay-in reason starts with "POS Sale", and closeActiveShift and
                // generateShiftSummary use that prefix to keep these rows out of manual pay-ins.
                // The "Cash" test on splitDetails is case-sensitive, and a cash share of zero or
                // less writes no row.
                val pureCash = if (paymentType == "Cash") grandTotal else cashPart
                if (pureCash > 0) {
                    cashDao.insertMovement(
                        CashMovementEntity(
                            type = "PAY_IN",
                            amount = pureCash,
                            reason = "POS Sale $receiptNo",
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }
            }
            
            // Flush inputs
            _cartItems.value = emptyList()
            // The same resets as clearCart plus the customer, done from the IO thread, which
            // MutableStateFlow allows.
            selectedCustomer.value = null
            redeemedLoyaltyPoints.value = 0
            cartLevelDiscountFixed.value = 0.0
            cartLevelDiscountPercent.value = 0.0
            tipAmount.value = 0.0
            selectedOrderType.value = "In-Store"
            
            // Store completion state
            receiptItems.value = itemsToSave
            
            // The saved transaction is copied with its generated id, so callers get the id that
            // matches the database row.
            val finishedTx = txEntity.copy(id = txId)
            if (showGlobalReceiptDialog) {
                completedReceipt.value = finishedTx
            }
            onSuccess(finishedTx)
        }
    }

    /**
     * Only one shift may be open: an existing one is passed with onOpened to a closure run on
     * Main, and no new row is written. A blank cashier name becomes "Cashier 1". The shift number
     * stamps the open time to the second in Locale.US.
     */
    fun openShift(cashierName: String = "Cashier 1", openingFloat: Double = 0.0, onOpened: ((ShiftEntity) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val activeEntity = shiftDao.getActiveShiftDirect()
            if (activeEntity != null) {
                withContext(Dispatchers.Main, PosViewModelOpenShiftExistingClosure(onOpened, activeEntity))
                return@launch
            }
            val now = System.currentTimeMillis()
            val shiftNumber = "SH-${java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.US).format(java.util.Date(now))}"
            val newShift = ShiftEntity(
                cashierName = cashierName.ifBlank { "Cashier 1" },
                openedAt = now,
                status = "OPEN",
                openingFloat = openingFloat,
                expectedCash = openingFloat,
                shiftNumber = shiftNumber
            )
            // The generated row id is put into the copy handed to onOpened.
            val insertId = shiftDao.insertShift(newShift)
            // The opening float is logged as a "FLOAT" movement only when it is positive;
            // generateShiftSummary sums these rows as the opening float.
            if (openingFloat > 0) {
                cashDao.insertMovement(
                    CashMovementEntity(
                        type = "FLOAT",
                        amount = openingFloat,
                        reason = "Opening Shift Float ($shiftNumber)",
                        timestamp = now,
                        cashier = cashierName
                    )
                )
            }
            val createdShift = newShift.copy(id = insertId)
            withContext(Dispatchers.Main, PosViewModelOpenShiftCreatedClosure(onOpened, createdShift))
        }
    }

    /**
     * Does nothing, and never calls onClosed, when no shift is open. Totals come from the Eagerly
     * active-shift flows. Expected cash is float plus cash sales plus manual pay-ins minus manual
     * pay-outs minus cash refunds, floored at 0. For example, 100 + 500 + 50 - 30 - 20 = 600, and
     * a count of 590 gives variance -10.
     */
    fun closeActiveShift(countedCash: Double, closingNotes: String = "", onClosed: ((ShiftEntity) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val activeEntity = shiftDao.getActiveShiftDirect() ?: return@launch
            val shiftSales = activeShiftTransactions.value
            val shiftMovements = activeShiftCashMovements.value

            // Cash, UPI and card shares are taken per transaction by SplitPaymentHelper, so a
            // split sale adds to each of its tenders.
            val totalCashSales = shiftSales.filter { !it.isRefund }.sumOf { SplitPaymentHelper.getCashAmount(it) }
            val totalUpiSales = shiftSales.filter { !it.isRefund }.sumOf { SplitPaymentHelper.getUpiAmount(it) }
            val totalCardSales = shiftSales.filter { !it.isRefund }.sumOf { SplitPaymentHelper.getCardAmount(it) }
            
            // abs makes refunds count as positive amounts whatever sign the stored total has.
            val totalRefunds = shiftSales.filter { it.isRefund }.sumOf { abs(it.total) }
            // Only refunds with payment type exactly "Cash" leave the drawer.
            val cashRefunds = shiftSales.filter { it.isRefund && it.paymentType == "Cash" }.sumOf { abs(it.total) }

            // Pay-ins recorded for POS sales are left out here
            val sumPayIn = shiftMovements.filter { it.type == "PAY_IN" && !it.reason.startsWith("POS Sale") }.sumOf { it.amount }
            // and so are cash refund pay-outs, which cashRefunds already counts.
            val sumPayOut = shiftMovements.filter { it.type == "PAY_OUT" && !it.reason.startsWith("Cash Refund") }.sumOf { it.amount }

            val expectedCashInDrawer = (activeEntity.openingFloat + totalCashSales + sumPayIn - sumPayOut - cashRefunds).coerceAtLeast(0.0)
            val cashDifference = countedCash - expectedCashInDrawer

            val closedEntity = activeEntity.copy(
                closedAt = System.currentTimeMillis(),
                status = "CLOSED",
                totalCashSales = totalCashSales,
                totalUpiSales = totalUpiSales,
                totalCardSales = totalCardSales,
                totalRefunds = totalRefunds,
                totalPayIns = sumPayIn,
                totalPayOuts = sumPayOut,
                expectedCash = expectedCashInDrawer,
                countedCash = countedCash,
                variance = cashDifference,
                closingNotes = closingNotes
            )
            // The closed copy replaces the open row; the closing time, status and all totals are
            // written together.
            shiftDao.updateShift(closedEntity)
            withContext(Dispatchers.Main, PosViewModelCloseActiveShiftClosure(onClosed, closedEntity))
        }
    }

    fun checkout(
        paymentType: String,
        cashTendered: Double,
        voucherAmount: Double = 0.0,
        memo: String = "",
        splitDetails: String = "",
        isSplit: Boolean = false,
        onSuccess: ((TransactionEntity) -> Unit)? = null
    ) {
        // Takes the tip and order type from the cart state and keeps showGlobalReceiptDialog at
        // its default of true. isSplit is not passed on.
        processCheckout(paymentType, cashTendered, voucherAmount, memo, splitDetails, tipAmount.value, selectedOrderType.value, onSuccess = { tx -> onSuccess?.invoke(tx) })
    }

    fun processRefund(originalTx: TransactionEntity, itemsToReturn: List<ReturnItemSelection>, reason: String, onSuccess: (TransactionEntity) -> Unit) {
        // All refund work is in the closure launched on Dispatchers.IO, which receives the
        // selections, the original transaction, the reason, this view model and onSuccess.
        viewModelScope.launch(Dispatchers.IO, block = PosViewModelProcessRefundClosure(itemsToReturn, originalTx, reason, this@PosViewModel, onSuccess))
    }
    /**
     * The type is a free string. The summaries read "PAY_IN", "PAY_OUT" and "FLOAT", and leave out
     * pay-ins whose reason starts with "POS Sale" and pay-outs whose reason starts with "Cash
     * Refund".
     */
    fun addCashMovement(type: String, amount: Double, reason: String, cashier: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val move = CashMovementEntity(
                type = type,
                amount = amount,
                reason = reason,
                timestamp = System.currentTimeMillis(),
                cashier = cashier
            )
            cashDao.insertMovement(move)
        }
    }

    /**
     * Covers every transaction and cash movement in the database, not only the active shift, and
     * the opening float is the sum of every "FLOAT" row. Card sales are payment types containing
     * "Card" or "VISA", ignoring case, and voucher sales those containing "Voucher". The
     * transaction count includes refunds.
     */
    fun generateShiftSummary(): ShiftSummary {
        val txList = transactions.value
        val moveList = cashMovements.value
        
        val openingFloat = moveList.filter { it.type == "FLOAT" }.sumOf { it.amount }
        val payInMoves = moveList.filter { it.type == "PAY_IN" && !it.reason.startsWith("POS Sale") }.sumOf { it.amount }
        val payOutMoves = moveList.filter { it.type == "PAY_OUT" && !it.reason.startsWith("Cash Refund") }.sumOf { it.amount }
        
        // Calculate payment sums; split payments count only their tendered cash
        val cashSales = txList.filter { !it.isRefund && (it.paymentType == "Cash" || it.splitPaymentDetails.contains("Cash")) }.sumOf { tx ->
            if (tx.paymentType == "Cash") tx.total else tx.cashTendered
        }
        
        val cardSales = txList.filter { !it.isRefund && (it.paymentType.contains("Card", ignoreCase = true) || it.paymentType.contains("VISA", ignoreCase = true)) }.sumOf { tx ->
            tx.total
        }
        
        val voucherSales = txList.filter { !it.isRefund && it.paymentType.contains("Voucher", ignoreCase = true) }.sumOf { tx ->
            tx.total
        }
        
        val salesTotal = txList.filter { !it.isRefund }.sumOf { it.total }
        val refundTotal = txList.filter { it.isRefund }.sumOf { Math.abs(it.total) }
        
        // The drawer before refunds: float plus manual pay-ins plus cash sales minus manual
        // pay-outs.
        val totalCashInDrawer = openingFloat + payInMoves + cashSales - payOutMoves
        
        // Cash refunds deduct from cash in drawer
        val cashRefunds = txList.filter { it.isRefund && it.paymentType == "Cash" }.sumOf { Math.abs(it.total) }
        // Cash refunds with type exactly "Cash" are subtracted, and the result is floored at 0.
        val expectedCash = (totalCashInDrawer - cashRefunds).coerceAtLeast(0.0)
        
        // Other sales is whatever is left of total sales, floored at 0; for example, 1000 - 400 -
        // 300 - 100 gives 200. netCashIn repeats cashSales.
        return ShiftSummary(
            openingFloat = openingFloat,
            cashSales = cashSales,
            cardSales = cardSales,
            voucherSales = voucherSales,
            otherSales = (salesTotal - cashSales - cardSales - voucherSales).coerceAtLeast(0.0), // Remaining sales to accounts
            totalSales = salesTotal,
            totalRefunds = refundTotal,
            netCashIn = cashSales,
            payIns = payInMoves,
            payOuts = payOutMoves,
            expectedCash = expectedCash,
            transactionsCount = txList.size
        )
    }

    fun saveProduct(product: ProductEntity) {
        // The closure receives the product and this view model and runs on Dispatchers.IO.
        viewModelScope.launch(Dispatchers.IO, block = PosViewModelSaveProductClosure(product, this))
    }

    /**
     * The dialog is cleared only after the delete returns, on the IO thread.
     */
    fun deleteProduct(product: ProductEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            productDao.deleteProduct(product)
            showAddEditProductDialog.value = null
        }
    }

    /**
     * Positive deltas are labelled "Quick Refill"; zero and negative deltas are labelled "Stock
     * Reduction".
     */
    fun quickAdjustStock(productId: Long, delta: Int) {
        adjustStockWithReason(productId, delta, if (delta > 0) "Quick Refill" else "Stock Reduction")
    }

    /**
     * Reads the row fresh and writes the whole product back. Stock is floored at 0, so 3 with
     * delta -5 becomes 0. The batch number is replaced only by a non-blank value, trimmed, and the
     * expiry only by a non-null value.
     */
    fun adjustStockWithReason(productId: Long, delta: Int, reason: String, batchNumber: String? = null, newExpiryDate: Long? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val p = productDao.getProductById(productId) ?: return@launch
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
            productDao.toggleActive(productId, !currentActive)
        }
    }

    /**
     * Hides the import result; the next import replaces it.
     */
    fun clearImportSummary() {
        _lastImportSummary.value = null
    }

    /**
     * The current catalogue goes to the parser with the CSV. Parsed products are written with
     * insertAll only when there are any. A null stream or any exception produces an ImportSummary
     * holding one message, handed with onComplete to a Main-thread closure.
     */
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
                    withContext(Dispatchers.Main, PosViewModelImportProductsFromCsvNoStreamClosure(this@PosViewModel, fallbackSummary, onComplete))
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
                    // Skipped when nothing was parsed, so an empty import writes nothing.
                    productDao.insertAll(summary.importedProducts)
                }

                // Execute UI callback on Main Thread
                withContext(Dispatchers.Main, PosViewModelImportProductsFromCsvSuccessClosure(this@PosViewModel, summary, onComplete))
            } catch (e: Exception) {
                val fallbackSummary = ProductImportExportHelper.ImportSummary(
                    0, 0, 0, 0, listOf("Import failed: ${e.localizedMessage ?: e.message}"), emptyList())
                withContext(Dispatchers.Main, PosViewModelImportProductsFromCsvErrorClosure(this@PosViewModel, fallbackSummary, onComplete))
            }
        }
    }

    /**
     * Runs on the caller's thread and reads the Eagerly catalogue snapshot, with prices formatted
     * through formatCurrency.
     */
    fun exportCatalogCsv(): File {
        val context = getApplication<Application>()
        return ProductImportExportHelper.exportCatalogToCsv(
            context,
            allProducts.value,
            { amount -> formatCurrency(amount) }
        )
    }

    /**
     * Only writes a template file through the helper; no database access.
     */
    fun generateSampleTemplate(): File {
        val context = getApplication<Application>()
        return ProductImportExportHelper.generateSampleCsvTemplate(context)
    }

    /**
     * Uses the id returned by the insert when it is above 0, otherwise the customer's own id. The
     * saved customer becomes selected when it was already selected or when nothing was selected,
     * so saving a new customer at an empty register selects it.
     */
    fun saveCustomer(customer: CustomerEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val id = customerDao.insertCustomer(customer)
            val updated = customer.copy(id = if (id > 0) id else customer.id)
            if (selectedCustomer.value?.id == customer.id || selectedCustomer.value == null) {
                selectedCustomer.value = updated
            }
        }
    }

    /**
     * The selection is cleared only when it pointed at the deleted id.
     */
    fun deleteCustomer(customer: CustomerEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            customerDao.deleteCustomer(customer)
            if (selectedCustomer.value?.id == customer.id) {
                selectedCustomer.value = null
            }
        }
    }

    /**
     * Writes the given favourite state as passed; favoriteProducts re-emits from its DAO flow.
     */
    fun toggleProductFavorite(productId: Long, isFavorite: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            productDao.toggleFavorite(productId, isFavorite)
        }
    }

    fun settleCustomerKhata(customer: CustomerEntity, repaymentAmount: Double, paymentMethod: String = "Cash", memo: String = "Khata Balance Settlement", onReceipt: ((com.example.data.model.TransactionEntity) -> Unit)? = null) {
        // A zero or negative repayment returns before launching anything.
        if (repaymentAmount <= 0.0) return
        viewModelScope.launch(Dispatchers.IO, block = PosViewModelSettleCustomerKhataClosure(customer, repaymentAmount, this, paymentMethod, memo, onReceipt))
    }

    fun addExpense(title: String, category: String, net: Double, tax: Double, memo: String) {
        // The closure receives the amounts, this view model, the title, category and memo.
        viewModelScope.launch(Dispatchers.IO, block = PosViewModelAddExpenseClosure(net, tax, this, title, category, memo))
    }

    /**
     * Text fields are wrapped in double quotes; numbers are raw Double strings. Dates use the
     * device locale. There is one row per transaction, refunds included, flagged YES or NO, in the
     * order of the header.
     */
    fun exportTransactionsCsv(): String {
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

    /**
     * The margin is formatted in Locale.US to one decimal with a percent sign, so the decimal
     * point is a dot on any device. Missing days until expiry are written as "N/A".
     */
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
            sb.append("${String.format(java.util.Locale.US, "%.1f", pr.marginPercent)}%,")
            sb.append("${pr.stock},")
            sb.append("\"${pr.unit}\",")
            sb.append("${pr.refillBoundary},")
            sb.append("\"${pr.supplier}\",")
            sb.append("\"${pr.batchNumber}\",")
            sb.append("\"${pr.formattedMfgDate}\",")
            sb.append("\"${pr.formattedExpDate}\",")
            sb.append("\"${pr.daysUntilExpiry ?: "N/A"}\",")
            sb.append("\"${pr.expiryStatusText}\",")
            sb.append("${if (pr.isActive) "YES" else "NO"}\n")
        }
        return sb.toString()
    }
    fun exportExpensesCsv(): String {
        // Same format rules as the transactions export: quoted text, raw numbers and device-locale
        // dates.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
        val csvBuilder = StringBuilder()
        csvBuilder.append("ID,Date,Title,Category,Net Amount,Tax Amount,Total Amount,Memo\n")
        expenses.value.forEach { exp ->
            csvBuilder.append("${exp.id},")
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
            // Delegates the sample rows to AppDatabase.populateInitialData on Dispatchers.IO.
            AppDatabase.populateInitialData(db)
        }
    }

    fun clearAllStoreData() {
        // Empties every table and then resets the cart lines, customer, redeemed points and
        // receipt state. Settings in prefs are not touched.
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

    fun exportCompleteDatabaseBackup(onComplete: (File) -> Unit, onError: (String) -> Unit) {
        // Reads every table as a plain list, together with the in-memory settings, builds the JSON
        // and saves it to a file. Success or failure is handed to Main through a closure.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val products = productDao.getAllProductsList()
                val shifts = shiftDao.getAllShiftsList()
                val txs = txDao.getAllTransactionsList()
                val txItems = txDao.getAllTransactionItemsList()
                val expenses = expenseDao.getAllExpensesList()
                val cashMovements = cashDao.getAllMovementsList()
                val customers = customerDao.getAllCustomersList()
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
                    storeSettings = settings
                )

                val backupFile = BackupRestoreHelper.saveBackupToFile(getApplication(), jsonString)

                withContext(Dispatchers.Main, PosViewModelExportCompleteDatabaseBackupSuccessClosure(onComplete, backupFile))
            } catch (e: Exception) {
                withContext(Dispatchers.Main, PosViewModelExportCompleteDatabaseBackupErrorClosure(onError, e))
            }
        }
    }

    fun restoreDatabaseFromUri(
        uri: Uri,
        mode: RestoreMode,
        onComplete: (BackupRestoreSummary) -> Unit,
        onError: (String) -> Unit
    ) {
        // The whole file is read as text, and a null stream throws so that the catch reports it.
        // Only OVERWRITE applies settings: the restored settings if present, otherwise the ones in
        // the backup, through updateStoreSettings, which persists them and resyncs the currency.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val appContext = getApplication<Application>()
                val contentResolver = appContext.contentResolver
                val jsonString = contentResolver.openInputStream(uri)?.use { input ->
                    input.bufferedReader().readText()
                } ?: throw IllegalArgumentException("Could not read backup file")

                val backupData = BackupRestoreHelper.parseBackupJson(jsonString)
                val summary = BackupRestoreHelper.executeRestore(appContext, db, backupData, mode)

                if (mode == RestoreMode.OVERWRITE) {
                    summary.restoredSettings?.let { updateStoreSettings(it) }
                        ?: backupData.storeSettings?.let { updateStoreSettings(it) }
                }

                withContext(Dispatchers.Main, PosViewModelRestoreDatabaseFromUriSuccessClosure(onComplete, summary))
            } catch (e: Exception) {
                withContext(Dispatchers.Main, PosViewModelRestoreDatabaseFromUriErrorClosure(onError, e))
            }
        }
    }

    // Helper to generate a random EAN-13 barcode
    // Starts with '2' and '0', followed by 10 random digits, plus a valid check digit
    fun generateRandomEan13(): String {
        // The check digit uses weight 1 on even positions and 3 on odd positions, counted from 0.
        // For example, 201234567890 sums to 87, so the check digit is (10 - 7) % 10 = 3, giving
        // 2012345678903. The outer % 10 turns a sum ending in 0 into a check digit of 0, not 10.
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
            sum += if (i % 2 == 0) digit else digit * 3
        }
        val checkDigit = (10 - (sum % 10)) % 10
        base.add(checkDigit)
        return base.joinToString("")
    }


    /**
     * One code and its quantity from a parsed scan; every parser path here produces a quantity of
     * at least 1.
     */
    data class ScannedItemRequest(val codeOrSku: String, val quantity: Int = 1)
}

/**
 * Sort choices for product search: the default order, price or stock in either direction, or name
 * A to Z.
 */
enum class SearchSortOption {
    DEFAULT, PRICE_ASC, PRICE_DESC, STOCK_LOW_HIGH, STOCK_HIGH_LOW, NAME_A_Z
}

/**
 * Builds PosViewModel for ViewModelProvider; any other requested class throws
 * IllegalArgumentException.
 */
class PosViewModelFactory(private val application: Application, private val db: AppDatabase) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast below relies on this isAssignableFrom test.
        if (modelClass.isAssignableFrom(PosViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PosViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
