package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.StoreSettings
import com.example.util.CurrencyHelper
import com.example.util.CurrencyInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Holds store settings and currency state, mirrored to the private "pos_store_settings" prefs
 * file. Every change goes to both the flow and prefs.
 */
class PosViewModel(application: Application) : AndroidViewModel(application) {

    // SharedPreferences for Store Settings
    private val prefs: SharedPreferences =
        application.getSharedPreferences("pos_store_settings", Context.MODE_PRIVATE)

    /**
     * Builds settings from prefs. Any key not yet written falls back to the matching
     * StoreSettings() default.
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
     * Rewrites every field in one batch, so each key name here must match the one read in
     * loadStoredSettings.
     */
    private fun persistStoreSettings(settings: StoreSettings) {
        prefs.edit().apply {
            putString("storeName", settings.storeName)
            putString("storeAddress", settings.storeAddress)
            putString("storePhone", settings.storePhone)
            putString("taxIdNumber", settings.taxIdNumber)
            // Written as a Float to match the getFloat read in loadStoredSettings. A key's type
            // must agree on both sides, or reading it with another getter fails.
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
            // apply() updates the in-memory prefs at once and writes to disk in the background.
            apply()
        }
    }

    /**
     * Must stay below prefs and above _activeCurrency and currencySymbol, since property
     * initializers run in declaration order: loading needs prefs, and both later properties read
     * this flow.
     */
    private val _storeSettings = MutableStateFlow(loadStoredSettings())
    val storeSettings: StateFlow<StoreSettings> = _storeSettings.asStateFlow()

    // Active Currency StateFlow
    private val _activeCurrency = MutableStateFlow(
        if (_storeSettings.value.currencyCode == "AUTO") {
            CurrencyHelper.detectDeviceCurrency()
        } else {
            // An unknown stored code falls back to the device currency here.
            CurrencyHelper.presetCurrencies.find { it.code == _storeSettings.value.currencyCode } ?: CurrencyHelper.detectDeviceCurrency()
        }
    )
    val activeCurrency: StateFlow<CurrencyInfo> = _activeCurrency.asStateFlow()

    // Pending security action target to unlock
    val pendingSecurityTarget = MutableStateFlow<SecurityTarget?>(null)

    // Active Currency Symbol StateFlow
    val currencySymbol: StateFlow<String> = combine(_storeSettings, _activeCurrency) { settings, currency ->
        if (settings.customCurrencySymbol.isNotBlank()) {
            settings.customCurrencySymbol
        } else {
            currency.symbol
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "₹")

    // Format helper
    fun formatCurrency(amount: Double): String {
        // Same precedence as currencySymbol, read directly so it works without any collector.
        val symbol = if (_storeSettings.value.customCurrencySymbol.isNotBlank()) {
            _storeSettings.value.customCurrencySymbol
        } else {
            _activeCurrency.value.symbol
        }
        return CurrencyHelper.format(amount, symbol, _activeCurrency.value.decimals, showSymbol = true)
    }

    fun selectCurrency(currency: CurrencyInfo) {
        // Only the AUTO entry clears the custom symbol, so the detected currency's symbol is used.
        if (currency.isAutoDetected && currency.code == "AUTO") {
            _activeCurrency.value = CurrencyHelper.detectDeviceCurrency()
            val newSettings = _storeSettings.value.copy(
                currencyCode = "AUTO",
                customCurrencySymbol = ""
            )
            _storeSettings.value = newSettings
            persistStoreSettings(newSettings)
        } else {
            _activeCurrency.value = currency
            // The chosen currency's symbol is saved as the custom symbol. It then overrides
            // activeCurrency's symbol until cleared.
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
        // Settings are published before activeCurrency changes, so currencySymbol collectors may
        // briefly see new settings paired with the old currency.
        _storeSettings.value = newSettings
        persistStoreSettings(newSettings)
        if (newSettings.currencyCode == "AUTO") {
            _activeCurrency.value = CurrencyHelper.detectDeviceCurrency()
        } else {
            // Unlike startup, an unknown code leaves the previous active currency in place.
            val info = CurrencyHelper.presetCurrencies.find { it.code == newSettings.currencyCode }
            if (info != null) {
                _activeCurrency.value = info
            }
        }
    }

    // Copy the selected image to local app storage
    suspend fun saveUpiQrCodeImage(sourceUri: android.net.Uri): String {
        return try {
            val context = getApplication<Application>()
            // If this returns null, copyTo is skipped and an empty file is still created at
            // outputFile.
            val inputStream = context.contentResolver.openInputStream(sourceUri)
            // The timestamp gives each save a new file name.
            val fileName = "upi_qr_code_${System.currentTimeMillis()}.png"
            val outputFile = java.io.File(context.filesDir, fileName)

            // Delete old QR code image if exists
            val currentPath = _storeSettings.value.upiQrImagePath
            // The previous image is deleted before the new copy is written.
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
            var parsedUpi: com.example.util.UpiData? = null
            if (!decodedUri.isNullOrBlank()) {
                parsedUpi = com.example.util.UpiQrHelper.parseUpiUri(decodedUri)
            }

            // Update current StoreSettings with QR image path
            val currentSettings = _storeSettings.value
            val updatedSettings = currentSettings.copy(
                upiQrImagePath = filePath,
                upiId = if (parsedUpi != null && parsedUpi.payeeVpa.isNotBlank()) parsedUpi.payeeVpa else currentSettings.upiId,
                upiMerchantName = if (parsedUpi != null && parsedUpi.payeeName.isNotBlank()) parsedUpi.payeeName else currentSettings.upiMerchantName,
                upiQrPayload = decodedUri ?: currentSettings.upiQrPayload
            )
            
            _storeSettings.value = updatedSettings
            persistStoreSettings(updatedSettings)
            // Returns the absolute path of the copied image.
            filePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // Remove saved custom QR image
    fun removeUpiQrCodeImage() {
        val currentPath = _storeSettings.value.upiQrImagePath
        if (currentPath.isNotBlank()) {
            val file = java.io.File(currentPath)
            if (file.exists()) {
                file.delete()
            }
        }
        // Clears only the image path and payload. The UPI ID and merchant name are kept.
        val updatedSettings = _storeSettings.value.copy(
            upiQrImagePath = "",
            upiQrPayload = ""
        )
        _storeSettings.value = updatedSettings
        persistStoreSettings(updatedSettings)
    }

}
