/*
 * Converts the point-of-sale data to a single JSON backup and back, and writes a parsed backup
 * into the Room database. The data runs in a cycle: exportBackupJson builds a root object with
 * "metadata", "storeSettings" and seven record arrays, and saveBackupToFile and
 * createShareBackupIntent store and share that text. Later, parseBackupJson turns the text into a
 * ParsedBackupData, and executeRestore writes it to the DAOs. Images travel inside the JSON as
 * Base64 strings, through encodeFileToBase64 on export and decodeBase64ToFile on restore. Product
 * images are matched to products by array position, so the product order must stay the same from
 * parsing through to restore.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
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
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state. Every function works only on its arguments, so calls can run in any
 * order, apart from the parse-then-restore sequence that ParsedBackupData carries.
 */
object BackupRestoreHelper {

    /**
     * Written into the "app" field of the metadata block. Parsing never reads it back.
     */
    private const val APP_IDENTIFIER = "QuickRetail_InventoryPOS"
    /**
     * Written as "schemaVersion" in the metadata. parseBackupJson reads fields by key with
     * defaults and does not branch on this value.
     */
    private const val BACKUP_SCHEMA_VERSION = 7

    /**
     * Helper method to read any image/URI/File as a Base64 String
     */
    fun encodeFileToBase64(context: Context?, pathOrUri: String?): String? {
        // Null or blank paths return before any I/O, so a product or setting with no image simply
        // gets no Base64 key in the export.
        if (pathOrUri.isNullOrBlank()) return null
        return try {
            // Stays null unless one of the branches below reads the source. A null here means the
            // caller gets null, not an empty string.
            var inputBytes: ByteArray? = null
            
            // The content-scheme branch goes through the ContentResolver and so needs a context.
            // With a null context the safe calls give null and the method returns null.
            if (pathOrUri.startsWith("content://")) {
                val uri = Uri.parse(pathOrUri)
                inputBytes = context?.contentResolver?.openInputStream(uri)?.use { it.readBytes() }
            } else if (pathOrUri.startsWith("file://")) {
                // A file-scheme URI is reduced to its path part and read as a plain file. No
                // resolver is involved, so this works without a context.
                val uri = Uri.parse(pathOrUri)
                val path = uri.path
                if (path != null) {
                    val file = File(path)
                    // Missing paths and directories are skipped silently, leaving inputBytes null.
                    if (file.exists() && file.isFile) {
                        inputBytes = file.readBytes()
                    }
                }
            } else {
                // A bare string is tried first as a path as it stands. An absolute path such as
                // one produced by executeRestore's absolutePath resolves here.
                val file = File(pathOrUri)
                if (file.exists() && file.isFile) {
                    inputBytes = file.readBytes()
                } else if (context != null) {
                    val internalFile = File(context.filesDir, pathOrUri)
                    if (internalFile.exists() && internalFile.isFile) {
                        inputBytes = internalFile.readBytes()
                    } else {
                        // Try as content Uri string anyway
                        try {
                            // This is the last resort: the string is parsed as a URI and opened
                            // through the resolver. The inner catch keeps a parse or open failure
                            // from reaching the outer handler, so the method just returns null.
                            val uri = Uri.parse(pathOrUri)
                            inputBytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                        } catch (e2: Exception) {}
                    }
                }
            }
            
            // A zero-length source is treated like a missing one, so empty files never produce an
            // image key in the backup.
            if (inputBytes != null && inputBytes.isNotEmpty()) {
                // NO_WRAP keeps the encoding on one line. decodeBase64ToFile decodes with the same
                // flag.
                Base64.encodeToString(inputBytes, Base64.NO_WRAP)
            } else {
                null
            }
        } catch (e: Exception) {
            // Any I/O or permission exception ends in null. One unreadable image therefore does
            // not abort the whole export.
            e.printStackTrace()
            null
        }
    }

    /**
     * Helper method to decode Base64 and restore it as image file
     */
    fun decodeBase64ToFile(base64Str: String, targetFile: File): Boolean {
        return try {
            // Malformed Base64 throws IllegalArgumentException here. The catch turns that into
            // false, and executeRestore then keeps the product's original imageUri.
            val bytes = Base64.decode(base64Str, Base64.NO_WRAP)
            // Creates missing parent folders so the write can succeed on a fresh install.
            targetFile.parentFile?.mkdirs()
            // writeBytes replaces any existing content of the target file.
            targetFile.writeBytes(bytes)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Export all products, shifts, transactions, items, expenses, movements, customers & settings to clean JSON
     */
    fun exportBackupJson(
        context: Context? = null,
        products: List<ProductEntity>,
        shifts: List<ShiftEntity>,
        transactions: List<TransactionEntity>,
        transactionItems: List<TransactionItemEntity>,
        expenses: List<ExpenseEntity>,
        cashMovements: List<CashMovementEntity>,
        customers: List<CustomerEntity>,
        storeSettings: StoreSettings
    ): String {
        // Collects every section under a fixed key. parseBackupJson looks up exactly these keys
        // and treats a missing one as empty or null.
        val rootObj = JSONObject()

        // 1. Metadata
        val metaObj = JSONObject().apply {
            put("app", APP_IDENTIFIER)
            put("schemaVersion", BACKUP_SCHEMA_VERSION)
            // Epoch milliseconds for machine use, alongside a human-readable copy on the next
            // line.
            put("exportedAt", System.currentTimeMillis())
            // Locale.US keeps the digits and separators ASCII regardless of the device language.
            put("exportedDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            // Counts only products, shifts, transactions, expenses and customers. For example, 3 +
            // 1 + 5 + 2 + 4 gives 15, and transaction items and cash movements are not included.
            put("totalRecords", products.size + shifts.size + transactions.size + expenses.size + customers.size)
        }
        rootObj.put("metadata", metaObj)

        // 2. Store Settings (including Payment UPI Configs with Base64 Image)
        val storeObj = JSONObject().apply {
            // Every key below matches the name that parseBackupJson passes to the matching opt
            // call. Renaming a key on one side only makes restore fall back to its default.
            put("storeName", storeSettings.storeName)
            put("storeAddress", storeSettings.storeAddress)
            put("storePhone", storeSettings.storePhone)
            put("taxIdNumber", storeSettings.taxIdNumber)
            put("taxRatePercent", storeSettings.taxRatePercent)
            put("isItemizedTaxReceiptEnabled", storeSettings.isItemizedTaxReceiptEnabled)
            put("receiptHeader", storeSettings.receiptHeader)
            put("receiptFooter", storeSettings.receiptFooter)
            put("currencyCode", storeSettings.currencyCode)
            put("customCurrencySymbol", storeSettings.customCurrencySymbol)
            put("loyaltyRatePerUnit", storeSettings.loyaltyRatePerUnit)
            // Printer Settings
            put("printerConnectionType", storeSettings.printerConnectionType)
            put("printerPaperWidth", storeSettings.printerPaperWidth)
            put("selectedBluetoothAddress", storeSettings.selectedBluetoothAddress)
            put("selectedBluetoothName", storeSettings.selectedBluetoothName)
            put("autoCutPaper", storeSettings.autoCutPaper)
            put("openCashDrawerOnPrint", storeSettings.openCashDrawerOnPrint)
            put("autoPrintOnPayment", storeSettings.autoPrintOnPayment)
            // UPI QR settings
            put("upiQrImagePath", storeSettings.upiQrImagePath)
            put("upiId", storeSettings.upiId)
            put("upiMerchantName", storeSettings.upiMerchantName)
            put("upiQrPayload", storeSettings.upiQrPayload)
            put("isDynamicUpiQrEnabled", storeSettings.isDynamicUpiQrEnabled)
            // Export actual image base64 if available
            val upiBase64 = encodeFileToBase64(context, storeSettings.upiQrImagePath)
            if (upiBase64 != null) {
                put("upiQrImageBase64", upiBase64)
            }
            // Scanner Settings
            put("hardwareScannerMode", storeSettings.hardwareScannerMode)
            put("selectedScannerBtAddress", storeSettings.selectedScannerBtAddress)
            put("selectedScannerBtName", storeSettings.selectedScannerBtName)
            put("isScannerBeepEnabled", storeSettings.isScannerBeepEnabled)
            put("isScannerVibrationEnabled", storeSettings.isScannerVibrationEnabled)
            put("scannerDebounceMs", storeSettings.scannerDebounceMs)
            put("scannerAutoAddToCart", storeSettings.scannerAutoAddToCart)
            // Security Settings
            put("securityPin", storeSettings.securityPin)
            put("isLockSettingsEnabled", storeSettings.isLockSettingsEnabled)
            put("isLockHomeEnabled", storeSettings.isLockHomeEnabled)
            put("isLockRegisterEnabled", storeSettings.isLockRegisterEnabled)
            put("isLockInventoryEnabled", storeSettings.isLockInventoryEnabled)
            put("isLockLedgerEnabled", storeSettings.isLockLedgerEnabled)
            put("isLockReportsEnabled", storeSettings.isLockReportsEnabled)
            put("isLockTrendsEnabled", storeSettings.isLockTrendsEnabled)
            put("isLockProfitEnabled", storeSettings.isLockProfitEnabled)
        }
        rootObj.put("storeSettings", storeObj)

        // 3. Products (with Image Base64 string inside backup)
        val productsArr = JSONArray()
        // Products are written in list order. The position of each product here becomes its key in
        // productImagesBase64 after parsing.
        products.forEach { prod ->
            val prodObj = JSONObject().apply {
                put("id", prod.id)
                put("name", prod.name)
                put("barcode", prod.barcode)
                put("category", prod.category)
                put("price", prod.price)
                put("costPrice", prod.costPrice)
                put("sku", prod.sku)
                put("unit", prod.unit)
                put("supplier", prod.supplier)
                put("taxRate", prod.taxRate)
                put("isTaxFree", prod.isTaxFree)
                put("stock", prod.stock)
                put("refillBoundary", prod.refillBoundary)
                put("memo", prod.memo)
                put("iconEmoji", prod.iconEmoji)
                put("isActive", prod.isActive)
                // Null dates are left out rather than written, so parseBackupJson finds no key and
                // restores null. A 0 timestamp would be restored instead if the key were written
                // empty.
                prod.manufacturingDate?.let { put("manufacturingDate", it) }
                prod.expiryDate?.let { put("expiryDate", it) }
                put("batchNumber", prod.batchNumber)
                put("expiryWarningDays", prod.expiryWarningDays)
                put("isFavorite", prod.isFavorite)
                // Stores the device-specific location of the image. The embedded bytes below are
                // what allow the image to move to another device.
                put("imageUri", prod.imageUri)
                
                // Add Base64 encoded image if it exists
                val b64 = encodeFileToBase64(context, prod.imageUri)
                if (b64 != null) {
                    put("imageBase64", b64)
                }
            }
            productsArr.put(prodObj)
        }
        rootObj.put("products", productsArr)

        // 4. Shifts
        val shiftsArr = JSONArray()
        // Each shift is flattened to an object. A shift with a null closedAt keeps no closedAt
        // key.
        shifts.forEach { shift ->
            val shiftObj = JSONObject().apply {
                put("id", shift.id)
                put("shiftNumber", shift.shiftNumber)
                put("cashierName", shift.cashierName)
                put("openedAt", shift.openedAt)
                // Same null-as-absent rule as the product dates. Parsing turns a missing closedAt
                // back into null.
                shift.closedAt?.let { put("closedAt", it) }
                put("status", shift.status)
                put("openingFloat", shift.openingFloat)
                put("totalSalesGross", shift.totalSalesGross)
                put("totalCashSales", shift.totalCashSales)
                put("totalUpiSales", shift.totalUpiSales)
                put("totalCardSales", shift.totalCardSales)
                put("totalRefunds", shift.totalRefunds)
                put("totalPayIns", shift.totalPayIns)
                put("totalPayOuts", shift.totalPayOuts)
                put("expectedCash", shift.expectedCash)
                put("countedCash", shift.countedCash)
                put("variance", shift.variance)
                put("closingNotes", shift.closingNotes)
            }
            shiftsArr.put(shiftObj)
        }
        rootObj.put("shifts", shiftsArr)

        // 5. Transactions
        val txsArr = JSONArray()
        // Transactions keep their database id. The transactionId of each item refers to it, so ids
        // are exported as they are, not renumbered.
        transactions.forEach { tx ->
            val txObj = JSONObject().apply {
                put("id", tx.id)
                put("receiptNo", tx.receiptNo)
                put("timestamp", tx.timestamp)
                put("paymentType", tx.paymentType)
                put("subtotal", tx.subtotal)
                put("tax", tx.tax)
                put("discount", tx.discount)
                put("total", tx.total)
                put("tipAmount", tx.tipAmount)
                put("voucherAmount", tx.voucherAmount)
                put("cashTendered", tx.cashTendered)
                put("changeGiven", tx.changeGiven)
                put("memo", tx.memo)
                put("orderType", tx.orderType)
                put("customerName", tx.customerName)
                // Links the sale to a customer by the exported customer id, which restore also
                // inserts unchanged.
                put("customerId", tx.customerId)
                put("isRefund", tx.isRefund)
                put("originalReceiptNo", tx.originalReceiptNo)
                put("splitPaymentDetails", tx.splitPaymentDetails)
                put("refundReason", tx.refundReason)
                put("costTotal", tx.costTotal)
            }
            txsArr.put(txObj)
        }
        rootObj.put("transactions", txsArr)

        // 6. Transaction Items
        val itemsArr = JSONArray()
        // Items are a separate flat array and are joined back to transactions and products only
        // through transactionId and productId.
        transactionItems.forEach { item ->
            val itemObj = JSONObject().apply {
                put("id", item.id)
                put("transactionId", item.transactionId)
                put("productId", item.productId)
                put("productName", item.productName)
                put("quantity", item.quantity)
                put("unitPrice", item.unitPrice)
                put("costPrice", item.costPrice)
                put("discountValue", item.discountValue)
                put("discountRate", item.discountRate)
                put("totalPrice", item.totalPrice)
                put("batchNumber", item.batchNumber)
                // A null expiry is left out so that it parses back to null, not 0.
                item.expiryDate?.let { put("expiryDate", it) }
            }
            itemsArr.put(itemObj)
        }
        rootObj.put("transactionItems", itemsArr)

        // 7. Expenses
        val expArr = JSONArray()
        // Expenses are exported in full, with their net, tax and total amounts stored separately
        // rather than recomputed.
        expenses.forEach { exp ->
            val expObj = JSONObject().apply {
                put("id", exp.id)
                put("title", exp.title)
                put("category", exp.category)
                put("netAmount", exp.netAmount)
                put("taxAmount", exp.taxAmount)
                put("totalAmount", exp.totalAmount)
                put("timestamp", exp.timestamp)
                put("memo", exp.memo)
            }
            expArr.put(expObj)
        }
        rootObj.put("expenses", expArr)

        // 8. Cash Movements
        val moveArr = JSONArray()
        // Cash movements keep their type string as it stands. On parse, a missing type becomes
        // "FLOAT".
        cashMovements.forEach { move ->
            val moveObj = JSONObject().apply {
                put("id", move.id)
                put("type", move.type)
                put("amount", move.amount)
                put("reason", move.reason)
                put("timestamp", move.timestamp)
                put("cashier", move.cashier)
            }
            moveArr.put(moveObj)
        }
        rootObj.put("cashMovements", moveArr)

        // 9. Customers
        val custArr = JSONArray()
        // Customer balances and loyalty points are copied directly. Restore does not recalculate
        // them from transactions.
        customers.forEach { cust ->
            val custObj = JSONObject().apply {
                put("id", cust.id)
                put("name", cust.name)
                put("phone", cust.phone)
                put("email", cust.email)
                put("loyaltyPoints", cust.loyaltyPoints)
                put("tier", cust.tier)
                put("outstandingBalance", cust.outstandingBalance)
                put("creditLimit", cust.creditLimit)
                put("createdAt", cust.createdAt)
            }
            custArr.put(custObj)
        }
        rootObj.put("customers", custArr)

        // An indent of 2 makes the file readable by a person. parseBackupJson accepts it because
        // JSON ignores the whitespace.
        return rootObj.toString(2) // Pretty print with indentation of 2 spaces
    }

    /**
     * Export wrapper without a context
     */
    fun exportBackupJson(
        products: List<ProductEntity>,
        shifts: List<ShiftEntity>,
        transactions: List<TransactionEntity>,
        transactionItems: List<TransactionItemEntity>,
        expenses: List<ExpenseEntity>,
        cashMovements: List<CashMovementEntity>,
        customers: List<CustomerEntity>,
        storeSettings: StoreSettings
    ): String {
        // Delegates with a null context. Images given as absolute or file-scheme paths are still
        // embedded, but content-scheme images are not.
        return exportBackupJson(
            context = null,
            products = products,
            shifts = shifts,
            transactions = transactions,
            transactionItems = transactionItems,
            expenses = expenses,
            cashMovements = cashMovements,
            customers = customers,
            storeSettings = storeSettings
        )
    }

    /**
     * Parse JSON Backup back into the entity lists and store settings, plus Base64 image strings
     */
    fun parseBackupJson(jsonString: String): ParsedBackupData {
        // Malformed text throws JSONException from the constructor. Nothing here catches it, so
        // the caller must handle a bad file before calling executeRestore.
        val root = JSONObject(jsonString)

        // 1. Parse Products and map Base64 images safely keyed by their array index
        val products = mutableListOf<ProductEntity>()
        // Maps a product's array index to its Base64 image. Products without an image have no
        // entry, so the map can be smaller than the list.
        val imagesBase64Map = mutableMapOf<Int, String>()
        // A backup with no "products" array produces an empty list, not an error. Every section
        // below follows this rule.
        val prodArr = root.optJSONArray("products") ?: JSONArray()
        for (i in 0 until prodArr.length()) {
            // getJSONObject throws if an element is not an object. Parsing therefore stops instead
            // of skipping the element, and list positions stay aligned with array indexes.
            val obj = prodArr.getJSONObject(i)
            // A missing id falls back to 0L.
            val id = obj.optLong("id", 0L)
            val name = obj.optString("name", "Unnamed Item")
            // The default barcode includes the parse time and the index. For entry 4 at time 1000
            // it would be "BC-1000-4", so products without a barcode still differ from each other.
            val barcode = obj.optString("barcode", "BC-${System.currentTimeMillis()}-$i")
            val category = obj.optString("category", "General")
            val price = obj.optDouble("price", 0.0)
            val costPrice = obj.optDouble("costPrice", 0.0)
            val sku = obj.optString("sku", "")
            val unit = obj.optString("unit", "pcs")
            val supplier = obj.optString("supplier", "")
            val taxRate = obj.optDouble("taxRate", 0.1)
            val isTaxFree = obj.optBoolean("isTaxFree", false)
            val stock = obj.optInt("stock", 0)
            val boundary = obj.optInt("refillBoundary", 10)
            val memo = obj.optString("memo", "")
            val emoji = obj.optString("iconEmoji", "📦")
            val isActive = obj.optBoolean("isActive", true)
            // has plus !isNull is needed because optLong returns 0 for a missing or non-numeric
            // key. Without this check, a product with no date would restore with a date of 0
            // instead of null.
            val mfg: Long? = if (obj.has("manufacturingDate") && !obj.isNull("manufacturingDate")) obj.optLong("manufacturingDate") else null
            val exp: Long? = if (obj.has("expiryDate") && !obj.isNull("expiryDate")) obj.optLong("expiryDate") else null
            val batchNumber = obj.optString("batchNumber", "")
            val expiryWarningDays = obj.optInt("expiryWarningDays", 30)
            val isFavorite = obj.optBoolean("isFavorite", false)
            // Kept from the backup as it stands. executeRestore overwrites it only when an
            // embedded image is written to a new file.
            val imageUri = obj.optString("imageUri", "")

            // Each field uses its parsed value, or the opt default when the key is missing or has
            // the wrong type.
            val prod = ProductEntity(
                id = id,
                name = name,
                barcode = barcode,
                category = category,
                price = price,
                costPrice = costPrice,
                sku = sku,
                unit = unit,
                supplier = supplier,
                taxRate = taxRate,
                isTaxFree = isTaxFree,
                stock = stock,
                refillBoundary = boundary,
                memo = memo,
                iconEmoji = emoji,
                isActive = isActive,
                manufacturingDate = mfg,
                expiryDate = exp,
                batchNumber = batchNumber,
                expiryWarningDays = expiryWarningDays,
                isFavorite = isFavorite,
                imageUri = imageUri
            )
            products.add(prod)

            // Collect image base64 if present for recovery, mapped to array index
            val b64 = if (obj.has("imageBase64") && !obj.isNull("imageBase64")) obj.optString("imageBase64") else null
            if (!b64.isNullOrBlank()) {
                // The key is the array index i, which matches this product's position in the
                // products list because one entry is added for each element in order.
                imagesBase64Map[i] = b64
            }
        }

        // 2. Parse Shifts
        val shifts = mutableListOf<ShiftEntity>()
        val shiftsArr = root.optJSONArray("shifts") ?: JSONArray()
        for (i in 0 until shiftsArr.length()) {
            val obj = shiftsArr.getJSONObject(i)
            val id = obj.optLong("id", 0L)
            // The fallback is based on position, so the third shift without a number becomes
            // "SHIFT-2".
            val shiftNumber = obj.optString("shiftNumber", "SHIFT-${i}")
            val cashierName = obj.optString("cashierName", "Cashier")
            // A missing opening time becomes the parse time. Two parses of the same file can
            // therefore give different values.
            val openedAt = obj.optLong("openedAt", System.currentTimeMillis())
            // Same absent-or-null handling as the product dates, keeping an open shift's closing
            // time null.
            val closedAt = if (obj.has("closedAt") && !obj.isNull("closedAt")) obj.optLong("closedAt") else null
            val status = obj.optString("status", "CLOSED")
            val openingFloat = obj.optDouble("openingFloat", 0.0)
            val totalCashSales = obj.optDouble("totalCashSales", 0.0)
            val totalUpiSales = obj.optDouble("totalUpiSales", 0.0)
            val totalCardSales = obj.optDouble("totalCardSales", 0.0)
            val totalRefunds = obj.optDouble("totalRefunds", 0.0)
            val totalPayIns = obj.optDouble("totalPayIns", 0.0)
            val totalPayOuts = obj.optDouble("totalPayOuts", 0.0)
            val expectedCash = obj.optDouble("expectedCash", 0.0)
            val countedCash = obj.optDouble("countedCash", 0.0)
            val variance = obj.optDouble("variance", 0.0)
            val closingNotes = obj.optString("closingNotes", "")

            shifts.add(ShiftEntity(
                id = id,
                shiftNumber = shiftNumber,
                cashierName = cashierName,
                openedAt = openedAt,
                closedAt = closedAt,
                status = status,
                openingFloat = openingFloat,
                totalCashSales = totalCashSales,
                totalUpiSales = totalUpiSales,
                totalCardSales = totalCardSales,
                totalRefunds = totalRefunds,
                totalPayIns = totalPayIns,
                totalPayOuts = totalPayOuts,
                expectedCash = expectedCash,
                countedCash = countedCash,
                variance = variance,
                closingNotes = closingNotes
            ))
        }

        // 3. Parse Transactions
        val transactions = mutableListOf<TransactionEntity>()
        val txsArr = root.optJSONArray("transactions") ?: JSONArray()
        for (i in 0 until txsArr.length()) {
            val obj = txsArr.getJSONObject(i)
            val id = obj.optLong("id", 0L)
            // Receipts without a number are labelled by index, for example "REC-0" for the first
            // entry.
            val receiptNo = obj.optString("receiptNo", "REC-${i}")
            val timestamp = obj.optLong("timestamp", System.currentTimeMillis())
            val paymentType = obj.optString("paymentType", "Cash")
            val subtotal = obj.optDouble("subtotal", 0.0)
            val tax = obj.optDouble("tax", 0.0)
            val discount = obj.optDouble("discount", 0.0)
            val total = obj.optDouble("total", 0.0)
            val tipAmount = obj.optDouble("tipAmount", 0.0)
            val voucherAmount = obj.optDouble("voucherAmount", 0.0)
            val cashTendered = obj.optDouble("cashTendered", 0.0)
            val changeGiven = obj.optDouble("changeGiven", 0.0)
            val memo = obj.optString("memo", "")
            val orderType = obj.optString("orderType", "In-Store")
            val customerName = obj.optString("customerName", "Walk-in Customer")
            // A missing customer link becomes 0L.
            val customerId = obj.optLong("customerId", 0L)
            val isRefund = obj.optBoolean("isRefund", false)
            val originalReceiptNo = obj.optString("originalReceiptNo", "")
            val splitPaymentDetails = obj.optString("splitPaymentDetails", "")
            val refundReason = obj.optString("refundReason", "")
            val costTotal = obj.optDouble("costTotal", 0.0)

            transactions.add(TransactionEntity(
                id = id,
                receiptNo = receiptNo,
                timestamp = timestamp,
                paymentType = paymentType,
                subtotal = subtotal,
                tax = tax,
                discount = discount,
                total = total,
                tipAmount = tipAmount,
                voucherAmount = voucherAmount,
                cashTendered = cashTendered,
                changeGiven = changeGiven,
                memo = memo,
                orderType = orderType,
                customerName = customerName,
                customerId = customerId,
                isRefund = isRefund,
                originalReceiptNo = originalReceiptNo,
                splitPaymentDetails = splitPaymentDetails,
                refundReason = refundReason,
                costTotal = costTotal
            ))
        }

        // 4. Parse Transaction Items
        val transactionItems = mutableListOf<TransactionItemEntity>()
        val itemsArr = root.optJSONArray("transactionItems") ?: JSONArray()
        for (i in 0 until itemsArr.length()) {
            val obj = itemsArr.getJSONObject(i)
            val id = obj.optLong("id", 0L)
            // Missing links default to 0L, so an item without a transactionId is not tied to any
            // restored transaction id unless one is 0.
            val transactionId = obj.optLong("transactionId", 0L)
            val productId = obj.optLong("productId", 0L)
            val productName = obj.optString("productName", "Item")
            // A missing quantity becomes 1 rather than 0.
            val quantity = obj.optInt("quantity", 1)
            val unitPrice = obj.optDouble("unitPrice", 0.0)
            val costPrice = obj.optDouble("costPrice", 0.0)
            val discountValue = obj.optDouble("discountValue", 0.0)
            val discountRate = obj.optDouble("discountRate", 0.0)
            val totalPrice = obj.optDouble("totalPrice", 0.0)
            val batchNumber = obj.optString("batchNumber", "")
            val expiryDate = if (obj.has("expiryDate") && !obj.isNull("expiryDate")) obj.optLong("expiryDate") else null

            transactionItems.add(TransactionItemEntity(
                id = id,
                transactionId = transactionId,
                productId = productId,
                productName = productName,
                quantity = quantity,
                unitPrice = unitPrice,
                costPrice = costPrice,
                discountValue = discountValue,
                discountRate = discountRate,
                totalPrice = totalPrice,
                batchNumber = batchNumber,
                expiryDate = expiryDate
            ))
        }

        // 5. Parse Expenses
        val expenses = mutableListOf<ExpenseEntity>()
        val expArr = root.optJSONArray("expenses") ?: JSONArray()
        for (i in 0 until expArr.length()) {
            val obj = expArr.getJSONObject(i)
            val id = obj.optLong("id", 0L)
            val title = obj.optString("title", "Expense")
            val category = obj.optString("category", "Operating")
            val netAmount = obj.optDouble("netAmount", 0.0)
            val taxAmount = obj.optDouble("taxAmount", 0.0)
            val totalAmount = obj.optDouble("totalAmount", 0.0)
            // As with shifts, a missing timestamp becomes the moment of parsing.
            val timestamp = obj.optLong("timestamp", System.currentTimeMillis())
            val memo = obj.optString("memo", "")

            expenses.add(ExpenseEntity(
                id = id,
                title = title,
                category = category,
                netAmount = netAmount,
                taxAmount = taxAmount,
                totalAmount = totalAmount,
                timestamp = timestamp,
                memo = memo
            ))
        }

        // 6. Parse Cash Movements
        val cashMovements = mutableListOf<CashMovementEntity>()
        val movArr = root.optJSONArray("cashMovements") ?: JSONArray()
        for (i in 0 until movArr.length()) {
            val obj = movArr.getJSONObject(i)
            val id = obj.optLong("id", 0L)
            // The default type string is used only when the key is missing.
            val type = obj.optString("type", "FLOAT")
            val amount = obj.optDouble("amount", 0.0)
            val reason = obj.optString("reason", "")
            val timestamp = obj.optLong("timestamp", System.currentTimeMillis())
            val cashier = obj.optString("cashier", "Cashier")

            cashMovements.add(CashMovementEntity(
                id = id,
                type = type,
                amount = amount,
                reason = reason,
                timestamp = timestamp,
                cashier = cashier
            ))
        }

        // 7. Parse Customers
        val customers = mutableListOf<CustomerEntity>()
        val custArr = root.optJSONArray("customers") ?: JSONArray()
        for (i in 0 until custArr.length()) {
            val obj = custArr.getJSONObject(i)
            val id = obj.optLong("id", 0L)
            val name = obj.optString("name", "Customer")
            val phone = obj.optString("phone", "")
            val email = obj.optString("email", "")
            val loyaltyPoints = obj.optInt("loyaltyPoints", 0)
            val tier = obj.optString("tier", "Regular")
            val outstandingBalance = obj.optDouble("outstandingBalance", 0.0)
            val creditLimit = obj.optDouble("creditLimit", 10000.0)
            // A missing creation time becomes the parse time.
            val createdAt = obj.optLong("createdAt", System.currentTimeMillis())

            customers.add(CustomerEntity(
                id = id,
                name = name,
                phone = phone,
                email = email,
                loyaltyPoints = loyaltyPoints,
                tier = tier,
                outstandingBalance = outstandingBalance,
                creditLimit = creditLimit,
                createdAt = createdAt
            ))
        }

        // 8. Parse Store Settings
        val storeObj = root.optJSONObject("storeSettings")
        // Read separately from StoreSettings because it is image data for executeRestore, not a
        // settings field.
        val upiQrImageBase64 = if (storeObj != null && storeObj.has("upiQrImageBase64") && !storeObj.isNull("upiQrImageBase64")) {
            storeObj.optString("upiQrImageBase64")
        } else null

        // With no "storeSettings" object the result is null. executeRestore then skips the QR
        // image and returns null settings.
        val storeSettings = if (storeObj != null) {
            StoreSettings(
                storeName = storeObj.optString("storeName", "Store"),
                storeAddress = storeObj.optString("storeAddress", ""),
                storePhone = storeObj.optString("storePhone", ""),
                taxIdNumber = storeObj.optString("taxIdNumber", ""),
                taxRatePercent = storeObj.optDouble("taxRatePercent", 10.0),
                isItemizedTaxReceiptEnabled = storeObj.optBoolean("isItemizedTaxReceiptEnabled", true),
                receiptHeader = storeObj.optString("receiptHeader", "Official Invoice"),
                receiptFooter = storeObj.optString("receiptFooter", "Thank you!"),
                currencyCode = storeObj.optString("currencyCode", "AUTO"),
                customCurrencySymbol = storeObj.optString("customCurrencySymbol", ""),
                loyaltyRatePerUnit = storeObj.optDouble("loyaltyRatePerUnit", 0.1),
                printerConnectionType = storeObj.optString("printerConnectionType", "BLUETOOTH"),
                printerPaperWidth = storeObj.optString("printerPaperWidth", "58mm"),
                selectedBluetoothAddress = storeObj.optString("selectedBluetoothAddress", ""),
                selectedBluetoothName = storeObj.optString("selectedBluetoothName", ""),
                autoCutPaper = storeObj.optBoolean("autoCutPaper", true),
                openCashDrawerOnPrint = storeObj.optBoolean("openCashDrawerOnPrint", false),
                autoPrintOnPayment = storeObj.optBoolean("autoPrintOnPayment", false),
                upiQrImagePath = storeObj.optString("upiQrImagePath", ""),
                upiId = storeObj.optString("upiId", ""),
                upiMerchantName = storeObj.optString("upiMerchantName", ""),
                upiQrPayload = storeObj.optString("upiQrPayload", ""),
                isDynamicUpiQrEnabled = storeObj.optBoolean("isDynamicUpiQrEnabled", true),
                hardwareScannerMode = storeObj.optString("hardwareScannerMode", "AUTO"),
                selectedScannerBtAddress = storeObj.optString("selectedScannerBtAddress", ""),
                selectedScannerBtName = storeObj.optString("selectedScannerBtName", ""),
                isScannerBeepEnabled = storeObj.optBoolean("isScannerBeepEnabled", true),
                isScannerVibrationEnabled = storeObj.optBoolean("isScannerVibrationEnabled", true),
                scannerDebounceMs = storeObj.optLong("scannerDebounceMs", 100L),
                scannerAutoAddToCart = storeObj.optBoolean("scannerAutoAddToCart", true),
                securityPin = storeObj.optString("securityPin", "000000"),
                isLockSettingsEnabled = storeObj.optBoolean("isLockSettingsEnabled", false),
                isLockHomeEnabled = storeObj.optBoolean("isLockHomeEnabled", false),
                isLockRegisterEnabled = storeObj.optBoolean("isLockRegisterEnabled", false),
                isLockInventoryEnabled = storeObj.optBoolean("isLockInventoryEnabled", false),
                isLockLedgerEnabled = storeObj.optBoolean("isLockLedgerEnabled", false),
                isLockReportsEnabled = storeObj.optBoolean("isLockReportsEnabled", false),
                isLockTrendsEnabled = storeObj.optBoolean("isLockTrendsEnabled", false),
                isLockProfitEnabled = storeObj.optBoolean("isLockProfitEnabled", false)
            )
        } else null

        // productImagesBase64 stays keyed by index into products. Reordering or filtering products
        // before restore breaks that pairing.
        return ParsedBackupData(
            products = products,
            shifts = shifts,
            transactions = transactions,
            transactionItems = transactionItems,
            expenses = expenses,
            cashMovements = cashMovements,
            customers = customers,
            storeSettings = storeSettings,
            productImagesBase64 = imagesBase64Map,
            upiQrImageBase64 = upiQrImageBase64
        )
    }

    /**
     * Perform database merge/overwrite operations.
     */
    suspend fun executeRestore(
        context: Context? = null,
        database: AppDatabase,
        data: ParsedBackupData,
        mode: RestoreMode
    ): BackupRestoreSummary {
        // Each table is reached through its own DAO. Transactions and their items share one DAO.
        val productDao = database.productDao()
        val shiftDao = database.shiftDao()
        val transactionDao = database.transactionDao()
        val expenseDao = database.expenseDao()
        val cashMovementDao = database.cashMovementDao()
        val customerDao = database.customerDao()

        // 1. Delete existing database info if mode is OVERWRITE
        if (mode == RestoreMode.OVERWRITE) {
            // In OVERWRITE mode, every table listed here is emptied before any insert, so the
            // result holds only backup rows. Any other mode leaves existing rows, and how inserts
            // then interact with them depends on the DAO insert methods.
            productDao.clearAll()
            shiftDao.clearAll()
            transactionDao.clearAllTransactions()
            // Items are cleared as well, so no items remain from transactions that no longer
            // exist.
            transactionDao.clearAllTransactionItems()
            expenseDao.clearAll()
            cashMovementDao.clearAll()
            customerDao.clearAll()
        }

        // Counts both product images and the QR image that were written successfully. Failed
        // decodes are not counted.
        var restoredImagesCount = 0
        // A var because the QR step may replace it with a copy that points at the newly written
        // file.
        var finalizedStoreSettings = data.storeSettings

        // 2. Restore Product Images Base64 to local files if context exists
        val restoredProducts = if (context != null && data.productImagesBase64.isNotEmpty()) {
            // Restored product images all go into one internal folder, created on first use.
            val productImagesDir = File(context.filesDir, "product_images")
            if (!productImagesDir.exists()) {
                productImagesDir.mkdirs()
            }
            // mapIndexed gives the same index that parseBackupJson used as the map key. This is
            // the only link between a product and its image.
            data.products.mapIndexed { index, prod ->
                val b64 = data.productImagesBase64[index]
                if (!b64.isNullOrBlank()) {
                    // Characters outside letters, digits, underscore and hyphen become
                    // underscores, so "AB 12/x" becomes "AB_12_x". "prod" is used only when the
                    // barcode is empty.
                    val safeName = prod.barcode.replace(Regex("[^a-zA-Z0-9_-]"), "_").ifBlank { "prod" }
                    // The name includes the current time and the index. Products with the same
                    // barcode in the same millisecond still get separate files, for example
                    // "prod_AB_12_x_1000_3.jpg".
                    val imgFile = File(productImagesDir, "prod_${safeName}_${System.currentTimeMillis()}_$index.jpg")
                    val success = decodeBase64ToFile(b64, imgFile)
                    if (success) {
                        // The product copy now points at the absolute path, which
                        // encodeFileToBase64 can read again on a later export.
                        restoredImagesCount++
                        prod.copy(imageUri = imgFile.absolutePath)
                    } else {
                        // On a decode or write failure the product keeps the imageUri from the
                        // backup, which may not exist on this device.
                        prod
                    }
                } else {
                    prod
                }
            }
        } else {
            // With no context or no embedded images, products are inserted with imageUri exactly
            // as parsed.
            data.products
        }

        // 3. Restore UPI QR Image if context exists
        if (context != null && !data.upiQrImageBase64.isNullOrBlank() && finalizedStoreSettings != null) {
            // A new timestamped file on each restore. Earlier QR files are left in place.
            val upiQrFile = File(context.filesDir, "upi_qr_restore_${System.currentTimeMillis()}.png")
            val success = decodeBase64ToFile(data.upiQrImageBase64, upiQrFile)
            if (success) {
                // The restored settings point at the new file only after the write succeeds.
                // Otherwise they keep the path from the backup.
                restoredImagesCount++
                finalizedStoreSettings = finalizedStoreSettings.copy(upiQrImagePath = upiQrFile.absolutePath)
            }
        }

        // 4. Run Inserts
        if (restoredProducts.isNotEmpty()) {
            // Empty lists are skipped, so a backup with a missing section inserts nothing for that
            // table.
            productDao.insertAll(restoredProducts)
        }
        if (data.shifts.isNotEmpty()) {
            shiftDao.insertAll(data.shifts)
        }
        if (data.transactions.isNotEmpty()) {
            // Transactions are inserted before their items, in the same order as the clearing
            // above.
            transactionDao.insertAllTransactions(data.transactions)
        }
        if (data.transactionItems.isNotEmpty()) {
            transactionDao.insertTransactionItems(data.transactionItems)
        }
        if (data.expenses.isNotEmpty()) {
            expenseDao.insertAll(data.expenses)
        }
        if (data.cashMovements.isNotEmpty()) {
            cashMovementDao.insertAll(data.cashMovements)
        }
        if (data.customers.isNotEmpty()) {
            customerDao.insertAll(data.customers)
        }

        // The message depends on the mode and mentions images only when at least one was written.
        val message = if (mode == RestoreMode.OVERWRITE) {
            "Complete Disaster Recovery Successful! Overwritten with exact backup snapshot${if (restoredImagesCount > 0) " including $restoredImagesCount restored images & UPI QR" else ""}."
        } else {
            "Smart Backup Merge Successful! Data records merged into database${if (restoredImagesCount > 0) " including $restoredImagesCount restored images & UPI QR" else ""}."
        }

        // Settings are not saved to the database here. The caller receives them, with any new QR
        // path, in restoredSettings and must store them. isSuccess is always true when this point
        // is reached, because DAO exceptions propagate instead.
        return BackupRestoreSummary(
            productsCount = restoredProducts.size,
            shiftsCount = data.shifts.size,
            transactionsCount = data.transactions.size,
            transactionItemsCount = data.transactionItems.size,
            expensesCount = data.expenses.size,
            cashMovementsCount = data.cashMovements.size,
            customersCount = data.customers.size,
            imagesCount = restoredImagesCount,
            isSuccess = true,
            message = message,
            restoredSettings = finalizedStoreSettings
        )
    }

    /**
     * Restore wrapper without a context
     */
    suspend fun executeRestore(
        database: AppDatabase,
        data: ParsedBackupData,
        mode: RestoreMode
    ): BackupRestoreSummary {
        // Without a context, no image files are written. Products and settings keep their paths
        // from the backup, and imagesCount is 0.
        return executeRestore(context = null, database = database, data = data, mode = mode)
    }

    /**
     * Save JSON string as file in app external files dir
     */
    fun saveBackupToFile(context: Context, jsonString: String): File {
        // Backups go to the app-specific external files area, in a "backups" subfolder created
        // when needed.
        val backupDir = File(context.getExternalFilesDir(null), "backups")
        if (!backupDir.exists()) {
            backupDir.mkdirs()
        }
        // The name has one-second resolution, so two saves within the same second target the same
        // file name.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(backupDir, "pos_backup_$timestamp.json")
        // Writes the text as UTF-8, which is what the JSON constructor in parseBackupJson receives
        // after the caller reads it back.
        FileOutputStream(file).use { it.write(jsonString.toByteArray(Charsets.UTF_8)) }
        return file
    }

    /**
     * Create a share intent for the backup file
     */
    fun createShareBackupIntent(context: Context, file: File): Intent {
        val uri: Uri = try {
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // declared for the app, and the file must lie under one of its configured paths,
            // otherwise this call throws.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        } catch (e: Exception) {
            // On any failure, a plain file-scheme URI is used instead, so an Intent is still
            // returned.
            Uri.fromFile(file)
        }
        return Intent(Intent.ACTION_SEND).apply {
            // The MIME type lets share targets that accept JSON pick up the file.
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "POS Database Backup - ${file.name}")
            putExtra(Intent.EXTRA_TEXT, "QuickRetail POS Database Disaster Recovery Archive (${file.name})")
            // Grants the receiving app temporary read access to the content URI that FileProvider
            // produced.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
