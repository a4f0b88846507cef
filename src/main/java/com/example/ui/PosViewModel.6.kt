package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.dao.ProductDao
import com.example.data.model.CustomerEntity
import com.example.data.model.ProductEntity
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.json.JSONArray
import org.json.JSONObject

/**
 * ViewModel handling POS cart, receipt preview and barcode scanning operations.
 */
class PosViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val productDao: ProductDao = AppDatabase.getDatabase(application).productDao()
    private val selectedCustomer = MutableStateFlow<CustomerEntity?>(null)

    private val completedReceipt = MutableStateFlow<TransactionEntity?>(null)

    private val receiptItems = MutableStateFlow<List<TransactionItemEntity>>(emptyList())

    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())

    /**
     * Eager sharing keeps these totals collecting without subscribers, so previewCartReceipt can
     * read .value directly.
     */
    private val cartSubtotal: StateFlow<Double> = _cartItems.map { items ->
        items.sumOf { it.lineTotal }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    private val cartTotalDiscount: StateFlow<Double> = _cartItems.map { items ->
        items.sumOf { it.lineDiscount }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Tax is 15% of the discounted line totals: 180.00 after discounts gives 27.00.
     */
    private val cartTax: StateFlow<Double> = _cartItems.map { items ->
        items.sumOf { it.lineTotalAfterDiscount } * 0.15
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * With subtotal 200, discount 20 and tax 27, the grand total is 207.
     */
    private val cartGrandTotal: StateFlow<Double> = combine(cartSubtotal, cartTotalDiscount, cartTax) { subtotal, discount, tax ->
        (subtotal - discount) + tax
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0.0)

    /**
     * Builds an unsaved draft receipt from the current cart and shows it as the receipt preview.
     */
    fun previewCartReceipt(orderType: String = "In-Store") {
        val items = _cartItems.value
        // With an empty cart nothing changes, and any earlier preview stays shown.
        if (items.isEmpty()) return

        val grandTotal = cartGrandTotal.value
        val subtotal = cartSubtotal.value
        val discountTotal = cartTotalDiscount.value
        val taxAmount = cartTax.value
        val totalCostOfGoods = items.sumOf { it.lineCost }

        val customer = selectedCustomer.value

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
            totalCostOfGoods = totalCostOfGoods
        )

        val previewItems = items.map { item ->
            TransactionItemEntity(
                transactionId = 0L,
                productId = item.product.id,
                productName = item.product.name,
                quantity = item.quantity,
                unitPrice = item.product.price,
                costPrice = item.product.costPrice,
                discountAmount = item.discountValue,
                discountRate = item.discountRate,
                lineTotal = item.lineTotal,
                batchNumber = item.product.batchNumber,
                expiryDate = item.product.expiryDate
            )
        }
        // Items are published before the receipt, so anything reacting to the receipt reads its
        // matching items.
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
        val cleanRaw = raw.trim()
        if (cleanRaw.isEmpty()) return emptyList()

        // 1. Try to parse as JSON Array
        if (cleanRaw.startsWith("[") && cleanRaw.endsWith("]")) {
            // Malformed JSON is swallowed so that the text can still be tried as a separator list.
            try {
                val array = JSONArray(cleanRaw)
                val items = mutableListOf<ScannedItemRequest>()
                for (idx in 0 until array.length()) {
                    val obj = array.optJSONObject(idx)
                    if (obj != null) {
                        val code = obj.optString("barcode").ifBlank {
                            obj.optString("code").ifBlank {
                                obj.optString("sku").ifBlank {
                                    obj.optString("id")
                                }
                            }
                        }
                        // Keys are tried in order qty, quantity, count, with a default of 1. Zero
                        // or negative values become 1.
                        val qty = obj.optInt("qty", obj.optInt("quantity", obj.optInt("count", 1))).coerceAtLeast(1)
                        if (code.isNotBlank()) {
                            items.add(ScannedItemRequest(code.trim(), qty))
                        }
                    } else {
                        val strVal = array.optString(idx)
                        if (strVal.isNotBlank()) {
                            items.add(parseSingleItemOrMultiplier(strVal))
                        }
                    }
                }
                // An array that yields no usable entries falls through to separator parsing of the
                // raw text.
                if (items.isNotEmpty()) return items
            } catch (e: Throwable) {
                // Fail silently and try other parsing methods
            }
        }

        // 2. Try to parse as JSON Object containing items/products list
        if (cleanRaw.startsWith("{") && cleanRaw.endsWith("}")) {
            try {
                val obj = JSONObject(cleanRaw)
                // "items" is preferred over "products". Entries that are not objects are skipped
                // here, unlike in the top-level array form.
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

        if (flatTokens.isEmpty()) return emptyList()

        val parsed = flatTokens.map { token ->
            parseSingleItemOrMultiplier(token)
        }

        return parsed
    }

    /**
     * Parses a token like "SKU123" or "SKU123*2", "SKU123x2", "SKU123,2", "SKU123:2".
     */
    private fun parseSingleItemOrMultiplier(token: String): ScannedItemRequest {
        val cleanToken = token.trim()
        // Check for multiplier patterns: code,qty or code*qty or code xqty or code:qty
        val multiplierRegex = Regex("^(.+?)\\s*[*xX:,]\\s*(\\d+)$")
        val match = multiplierRegex.matchEntire(cleanToken)
        if (match != null) {
            val code = match.groupValues[1].trim()
            // A digit run too large for Int gives null from toIntOrNull, so "SKU*99999999999"
            // falls back to quantity 1. A zero becomes 1.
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
        // An empty scan returns before the beep and before any coroutine starts.
        if (cleanBarcode.isEmpty()) {
            onResult(false, "Scanned code is empty")
            return
        }

        // Play beep tone to confirm the scan was read
        com.example.util.BarcodeBeepHelper.playBeep(getApplication<android.app.Application>())

        // Parsing and DAO lookups run on IO. lastScanStatusMessage and onResult are set from this
        // IO coroutine, not from Main.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            val requestedItems = parseScannedPayload(cleanBarcode)
            if (requestedItems.isEmpty()) {
                lastScanStatusMessage.value = "Invalid barcode format: $cleanBarcode"
                onResult(false, "Invalid barcode format")
                return@launch
            }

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

                if (product == null) {
                    notFoundItems.add(req.codeOrSku)
                } else if (product.isExpired) {
                    expiredItems.add(product.name)
                } else {
                    // Cart updates switch to Main one request at a time, in payload order.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        addProductToCart(product, req)
                    }
                    totalAddedCount++
                    totalQtyAdded += req.quantity
                    lastAddedProduct = product
                }
            }

            // Report the result
            if (requestedItems.size <= 1 && !cleanBarcode.contains("\n") && !cleanBarcode.contains(",") && !cleanBarcode.startsWith("[")) {
                // Standard single barcode scan flow feedback
                if (lastAddedProduct != null) {
                    // Reached only for one request from raw text with no newline, no comma and no
                    // leading '[', so "SKU*2" lands here while "SKU,2" gets the bulk summary.
                    val qtyStr = if (requestedItems.first().quantity > 1) " (x${requestedItems.first().quantity})" else ""
                    val msg = "Added '${lastAddedProduct.name}'$qtyStr to cart!"
                    lastScanStatusMessage.value = msg
                    onResult(true, "Scanned: ${lastAddedProduct.name}$qtyStr (${formatCurrency(lastAddedProduct.price * requestedItems.first().quantity)})")
                } else if (expiredItems.isNotEmpty()) {
                    // When nothing was added, an expired match is reported ahead of a not-found
                    // one.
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
                    // Units sum the requested quantities of added items only, so skipped items are
                    // not counted.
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
}
