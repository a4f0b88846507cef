/*
 * Holds a barcode label's text values, show/hide flags and pixel size, with a default for every
 * field, so it can be built with no arguments.
 */
package com.example.util

/**
 * Being a data class, copy() can change one field and keep the others.
 */
data class BarcodeLabelConfig(
    val storeName: String = "Central Supermarket",
    val productName: String = "Fresh Sourdough Bread 700g",
    val barcode: String = "2026090811451",
    val priceFormatted: String = "₹ 65.00",
    val unit: String = "pcs",
    val expiryDate: String = "",
    val batchNumber: String = "",
    val showStoreName: Boolean = true,
    val showProductName: Boolean = true,
    val showPrice: Boolean = true,
    val showBarcodeText: Boolean = true,
    val showExpiry: Boolean = false,
    val showBatch: Boolean = false,
    val labelWidthPx: Int = 400,
    val labelHeightPx: Int = 220
)
