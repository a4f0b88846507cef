/*
 * Holds the store's configuration as one immutable value: store identity and receipt text, tax and
 * currency, loyalty rate, receipt printer, UPI payment details, an external Bluetooth barcode
 * scanner, and per-screen PIN locks. Every field has a default, so StoreSettings() alone yields a
 * complete configuration. Changing a setting means building a new instance, usually with the
 * generated copy().
 */
package com.example.data.model

/**
 * As a data class it gets generated equals, hashCode and copy over all fields. Two instances are
 * equal only when every field matches. For example, copy(taxRatePercent = 5.0) changes the rate
 * from the default 10.0 and carries over every other value unchanged. Printer, currency and
 * scanner modes are plain strings such as "BLUETOOTH", "58mm" or "AUTO", so the compiler does not
 * check their values.
 */
data class StoreSettings(
    val storeName: String = "Central Retail & Supermarket",
    val storeAddress: String = "101 Market Street, Suite 4",
    val storePhone: String = "+1 (555) 019-2834",
    val taxIdNumber: String = "TX-99482-VAT",
    val taxRatePercent: Double = 10.0,
    val isItemizedTaxReceiptEnabled: Boolean = true,
    val receiptHeader: String = "Official Tax Invoice",
    val receiptFooter: String = "Thank you for shopping with us! Please keep receipt for returns within 14 days.",
    val currencyCode: String = "AUTO",
    val customCurrencySymbol: String = "",
    val loyaltyRatePerUnit: Double = 0.1,
    val printerConnectionType: String = "BLUETOOTH",
    val printerPaperWidth: String = "58mm",
    val selectedBluetoothAddress: String = "",
    val selectedBluetoothName: String = "",
    val autoCutPaper: Boolean = true,
    val openCashDrawerOnPrint: Boolean = false,
    val autoPrintOnPayment: Boolean = false,
    val upiQrImagePath: String = "",
    val upiId: String = "",
    val upiMerchantName: String = "",
    val upiQrPayload: String = "",
    val isDynamicUpiQrEnabled: Boolean = true,
    // External Bluetooth Hardware Barcode Scanner Setting
    val hardwareScannerMode: String = "AUTO",
    val selectedScannerBtAddress: String = "",
    val selectedScannerBtName: String = "",
    val isScannerBeepEnabled: Boolean = true,
    val isScannerVibrationEnabled: Boolean = true,
    val scannerDebounceMs: Long = 100L,
    val scannerAutoAddToCart: Boolean = true,
    // Security & Access Locks
    val securityPin: String = "000000",
    val isLockSettingsEnabled: Boolean = false,
    val isLockHomeEnabled: Boolean = false,
    val isLockRegisterEnabled: Boolean = false,
    val isLockInventoryEnabled: Boolean = false,
    val isLockLedgerEnabled: Boolean = false,
    val isLockReportsEnabled: Boolean = false,
    val isLockTrendsEnabled: Boolean = false,
    val isLockProfitEnabled: Boolean = false
)
