/*
 * Bundles the parsed contents of a backup into one value: a list per entity type, store settings
 * that may be absent, and Base64 image strings, with the product images keyed by Int. The two
 * image fields default to an empty map and null, so callers with no images can leave them out.
 */
package com.example.util

import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity

data class ParsedBackupData(
    val products: List<ProductEntity>,
    val shifts: List<ShiftEntity>,
    val transactions: List<TransactionEntity>,
    val transactionItems: List<TransactionItemEntity>,
    val expenses: List<ExpenseEntity>,
    val cashMovements: List<CashMovementEntity>,
    val customers: List<CustomerEntity>,
    val storeSettings: StoreSettings?,
    val productImagesBase64: Map<Int, String> = emptyMap(),
    val upiQrImageBase64: String? = null
)
