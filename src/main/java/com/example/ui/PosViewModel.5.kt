package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.dao.TransactionDao
import com.example.data.model.CustomerEntity
import com.example.data.model.HeldOrder
import com.example.data.model.ProductEntity
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PosViewModel(application: Application) : AndroidViewModel(application) {
    private val txDao: TransactionDao = db.transactionDao()

    // Financial summary figures
    val inventoryGrossMarginPercent: StateFlow<Double> = repository.getInventoryGrossMarginPercent()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * WhileSubscribed(5000) keeps the query running five seconds after the last collector leaves,
     * so a quick resubscribe reuses it.
     */
    val grossSales: StateFlow<Double> = repository.getGrossSales()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalRefunds: StateFlow<Double> = repository.getTotalRefunds()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Net sales is gross less refunds, e.g. 1000 - 50 = 950.
     */
    val netSales: StateFlow<Double> = combine(grossSales, totalRefunds) { sales, refunds ->
        sales - refunds
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalCogs: StateFlow<Double> = repository.getTotalCogs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Gross profit is net sales less cost of goods, e.g. 950 - 400 = 550.
     */
    val grossProfit: StateFlow<Double> = combine(netSales, totalCogs) { sales, cogs ->
        sales - cogs
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalOperatingExpenses: StateFlow<Double> = repository.getTotalOperatingExpenses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Operating profit subtracts expenses from gross profit, e.g. 550 - 200 = 350.
     */
    val netOperatingProfit: StateFlow<Double> = combine(grossProfit, totalOperatingExpenses) { profit, expenses ->
        profit - expenses
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Active Filter & category options
    val searchQuery = MutableStateFlow("")
    val selectedCategory = MutableStateFlow("All Categories")
    val showInactive = MutableStateFlow(false) // Toggle to view inactive/discontinued items
    
    // Smart inventory filters
    val showLowStockOnly = MutableStateFlow(false)
    val showOutOfStockOnly = MutableStateFlow(false)
    val showExpiredOnly = MutableStateFlow(false)
    val showExpiringSoonOnly = MutableStateFlow(false)

    // Combined filtered products flow (all active filters applied)
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val filteredProducts: StateFlow<List<ProductEntity>> = combine(
        searchQuery,
        selectedCategory,
        showInactive
    ) { query, category, inactive ->
        Triple(query, category, inactive)
    }.flatMapLatest { (query, category, inactive) ->
        repository.getFilteredProducts(query, category, inactive)
    }.combine(
        combine(showLowStockOnly, showOutOfStockOnly, showExpiredOnly, showExpiringSoonOnly) { low, outOfStock, expired, expiringSoon ->
            listOf(low, outOfStock, expired, expiringSoon)
        }
    ) { products, filters ->
        val isLow = filters[0]
        val isOutOfStock = filters[1]
        val isExpired = filters[2]
        val isExpiringSoon = filters[3]

        // The search, category and inactive flags re-query the product list, dropping the earlier
        // query; these four flags then narrow it in memory and combine as AND.
        var filtered = products
        if (isLow) {
            // Zero or negative stock is excluded here, so enabling this together with out-of-stock
            // always yields an empty list.
            filtered = filtered.filter { it.quantity <= it.lowStockThreshold && it.quantity > 0 }
        }
        if (isOutOfStock) {
            filtered = filtered.filter { it.quantity <= 0 }
        }
        if (isExpired) {
            val now = System.currentTimeMillis()
            filtered = filtered.filter { it.expiryDate != null && it.expiryDate!! < now }
        }
        if (isExpiringSoon) {
            val now = System.currentTimeMillis()
            // Window is inclusive, now through now plus 604,800,000 ms; expiry strictly before now
            // counts as expired, so both flags together yield nothing.
            val sevenDaysFromNow = now + 7 * 24 * 60 * 60 * 1000L
            filtered = filtered.filter { it.expiryDate != null && it.expiryDate!! in now..sevenDaysFromNow }
        }
        filtered
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Active Customer & Loyalty points
    val selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    val redeemedLoyaltyPoints = MutableStateFlow(0)

    fun selectCustomer(customer: CustomerEntity?) {
        val oldCustomer = selectedCustomer.value
        val oldTierDiscount = oldCustomer?.getTierDiscountRate() ?: 0.0
        
        selectedCustomer.value = customer
        redeemedLoyaltyPoints.value = 0 // clear redeemed points on customer switch
        
        // Dynamically apply or clear tier discounts for active cart items
        if (customer != null && customer.getTierDiscountRate() > 0.0) {
            // Switching straight from one tier customer to another never lowers rates, since items
            // at or above the new rate are untouched.
            val tierRate = customer.getTierDiscountRate()
            applyCustomerTierDiscount(tierRate)
        } else if (customer == null && oldTierDiscount > 0.0) {
            // Revert old tier discount level on the active cart items
            _cartItems.value = _cartItems.value.map { item ->
                if (item.discountRate == oldTierDiscount) {
                    // Reverting only resets items whose rate equals the old tier rate exactly;
                    // items given a different manual rate keep it.
                    item.copy(discountRate = 0.0)
                } else {
                    item
                }
            }
        }
    }

    fun setSelectedCustomer(customer: CustomerEntity?) {
        selectCustomer(customer)
    }

    private fun applyCustomerTierDiscount(rate: Double) {
        // Tier discount only ever raises an item's rate, so a larger manual rate already on an
        // item is left alone.
        _cartItems.value = _cartItems.value.map { item ->
            if (item.discountRate < rate) {
                item.copy(discountRate = rate)
            } else {
                item
            }
        }
    }

    fun redeemPoints(points: Int) {
        val customer = selectedCustomer.value ?: return
        // Example: balance 300, request 500 stores 300; negative requests store 0, and with no
        // customer the call is ignored.
        val clamped = points.coerceIn(0, customer.loyaltyPoints)
        redeemedLoyaltyPoints.value = clamped
    }

    /**
     * Calculates smart quick cash tender increments (Bank Notes, Rounding numbers) that are >= amount.
     */
    fun calculateQuickCashPresets(amount: Double): List<Double> {
        // Non-positive amounts get a fixed list of common notes instead of roundings.
        if (amount <= 0) return listOf(10.0, 20.0, 50.0, 100.0)
        // A set drops duplicate roundings; e.g. 20.0 yields only 20, 50 and 100.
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
        
        // Example: 12.30 gives 12.3, 15, 20, 50, 100; at most five values, ascending.
        return presets.filter { it >= amount }.sorted().take(5)
    }

    // --- CART & CHECKOUT --- //
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems: StateFlow<List<CartItem>> = _cartItems

    val cartLevelDiscountPercent = MutableStateFlow(0.0)
    val cartLevelDiscountFixed = MutableStateFlow(0.0)
    val selectedOrderType = MutableStateFlow("In-Store")
    val tipAmount = MutableStateFlow(0.0)

    val cartSubtotal: StateFlow<Double> = _cartItems.map { items ->
        items.sumOf { it.subtotal }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Custom specific items total discount + cart-level manual discounts
    val cartTotalDiscount: StateFlow<Double> = combine(
        _cartItems,
        cartLevelDiscountPercent,
        cartLevelDiscountFixed,
        cartSubtotal
    ) { items, percentOff, fixedOff, subtotal ->
        val itemDiscounts = items.sumOf { it.gross * it.discountRate + it.discountValue }
        // Example: subtotal 80, 10 percent and 5 fixed gives 8 + 5 = 13 off at cart level, added
        // to per-item discounts.
        val cartLevelDiscounts = (subtotal * (percentOff / 100.0)) + fixedOff
        itemDiscounts + cartLevelDiscounts
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Cart tax
    val cartTax: StateFlow<Double> = _cartItems.map { items ->
        items.sumOf { it.calculateTax() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val cartTotal: StateFlow<Double> = combine(
        cartSubtotal,
        cartTotalDiscount,
        cartTax
    ) { sub, dice, tax ->
        val totalDiscounts = dice
        // Discounts can exceed the subtotal; the clamp keeps the total at zero or more, e.g. 20 -
        // 25 + 1 tax gives 0 rather than -4.
        val baseBeforeTax = sub - totalDiscounts
        (baseBeforeTax + tax).coerceAtLeast(0.0)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Tip is added after the clamp. Lazily keeps this flow active from its first collector until
     * the view model is cleared.
     */
    val cartGrandTotal = combine(cartTotal, tipAmount) { total, tip ->
        total + tip
    }.stateIn(viewModelScope, SharingStarted.Lazily, 0.0)

    // --- HOLD / RESTORE ACTIVE CART --- //
    private val _heldOrders = MutableStateFlow<List<HeldOrder>>(emptyList())
    val heldOrders: StateFlow<List<HeldOrder>> = _heldOrders

    fun holdCurrentCart(noteOrName: String = "") {
        val currentList = _cartItems.value
        if (currentList.isEmpty()) return
        // Fallback label counts held orders, e.g. two already held gives "Ticket #3".
        val customerName = selectedCustomer.value?.name ?: "Ticket #${_heldOrders.value.size + 1}"
        val heldOrder = HeldOrder(
            id = UUID.randomUUID().toString(),
            customerName = if (noteOrName.isNotBlank()) noteOrName else customerName,
            items = currentList,
            customer = selectedCustomer.value,
            note = noteOrName
        )
        _heldOrders.value += heldOrder
        // Clearing also resets cart-level discounts, tip and order type, which the held order does
        // not store.
        clearCart()
        selectedCustomer.value = null
    }

    fun resumeHeldOrder(orderId: String) {
        val order = _heldOrders.value.find { it.id == orderId } ?: return
        // Swap current normal cart with held order to prevent loss
        val currentCart = _cartItems.value
        if (currentCart.isNotEmpty()) {
            // Hold active cart silently first if it's not empty
            holdCurrentCart("Parked before recall")
        }
        // The order was found before the current cart was parked, and the parked cart gets a fresh
        // id, so the filter below removes only the recalled order.
        _cartItems.value = order.items
        // Assigned directly rather than through selectCustomer, so restored items keep their
        // stored rates and no tier discount is reapplied.
        selectedCustomer.value = order.customer
        // Delete from hold list
        _heldOrders.value = _heldOrders.value.filter { it.id != orderId }
    }

    fun deleteHeldOrder(orderId: String) {
        _heldOrders.value = _heldOrders.value.filter { it.id != orderId }
    }

    // Modals & Dialog triggers
    val showScannerModal = MutableStateFlow(false)
    val showHardwareScannerModal = MutableStateFlow(false)
    val showAddEditProductDialog = MutableStateFlow<ProductEntity?>(null)
    val isCreatingNewProduct = MutableStateFlow(false)
    val showAddExpenseDialog = MutableStateFlow(false)
    val completedReceipt = MutableStateFlow<TransactionEntity?>(null)
    val receiptItems = MutableStateFlow<List<TransactionItemEntity>>(emptyList())
    val lastScanStatusMessage = MutableStateFlow("")
    val showStoreSettingsModal = MutableStateFlow(false)
    val showHeldOrdersModal = MutableStateFlow(false)
    val showCustomerModal = MutableStateFlow(false) // manage active customer & loyalty points
    val showCashDrawerModal = MutableStateFlow(false) // cash drawer financial report
    val showQuickItemModal = MutableStateFlow(false) // manual price dialog
    val refundTargetTransaction = MutableStateFlow<TransactionEntity?>(null)

    fun addToCart(product: ProductEntity, qty: Int = 1) {
        val customer = selectedCustomer.value
        val tierRate = customer?.getTierDiscountRate() ?: 0.0
        
        val currentList = _cartItems.value.toMutableList()
        val existingIdx = currentList.indexOfFirst { it.product.id == product.id }
        if (existingIdx >= 0) {
            val item = currentList[existingIdx]
            // Merging by product id keeps one line per product and never lowers an existing rate
            // below the customer's tier.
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

    fun addCustomItem(name: String, price: Double, quantity: Int = 1, isTaxFree: Boolean = false, costPrice: Double = 0.0) {
        // Two calls in the same millisecond share an id and addToCart merges them into one line.
        val idOffset = System.currentTimeMillis()
        val customProduct = ProductEntity(
            id = idOffset,
            name = name,
            barcode = "CUSTOM-${idOffset % 10000}",
            category = "Custom Item",
            price = price,
            costPrice = costPrice,
            quantity = 999, // effectively infinite inventory capacity
            isTaxFree = isTaxFree,
            isCustomItem = true,
            icon = "🏷️"
        )
        addToCart(customProduct, quantity)
    }

    fun updateCartQuantity(productId: Long, delta: Int) {
        val currentList = _cartItems.value.toMutableList()
        val idx = currentList.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            val newQty = currentList[idx].quantity + delta
            // Quantities at or below zero remove the line; an unknown id leaves the cart
            // unchanged.
            if (newQty <= 0) {
                currentList.removeAt(idx)
            } else {
                currentList[idx] = currentList[idx].copy(quantity = newQty)
            }
            _cartItems.value = currentList
        }
    }

    fun setCartItemQuantity(productId: Long, quantity: Int) {
        val currentList = _cartItems.value.toMutableList()
        val idx = currentList.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            // Same removal rule as updateCartQuantity, but sets an absolute quantity.
            if (quantity <= 0) {
                currentList.removeAt(idx)
            } else {
                currentList[idx] = currentList[idx].copy(quantity = quantity)
            }
            _cartItems.value = currentList
        }
    }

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

    fun applyCartDiscountPreset(rate: Double) {
        cartLevelDiscountPercent.value = rate
        // A preset percent replaces any fixed cart discount, so the two never stack through this
        // path.
        cartLevelDiscountFixed.value = 0.0
    }

    fun removeFromCart(productId: Long) {
        _cartItems.value = _cartItems.value.filter { it.product.id != productId }
    }

    /**
     * The selected customer is kept; callers that also need it cleared do so themselves.
     */
    fun clearCart() {
        _cartItems.value = emptyList()
        cartLevelDiscountFixed.value = 0.0
        cartLevelDiscountPercent.value = 0.0
        tipAmount.value = 0.0
        selectedOrderType.value = "In-Store"
        redeemedLoyaltyPoints.value = 0
    }

    suspend fun loadTransactionItems(txId: Long): List<TransactionItemEntity> {
        return txDao.getItemsForTransaction(txId)
    }

    fun viewPastReceipt(tx: TransactionEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val items = txDao.getItemsForTransaction(tx.id)
            // Items are set before the receipt so anything reacting to the receipt already sees
            // its lines.
            receiptItems.value = items
            completedReceipt.value = tx
        }
    }

}
