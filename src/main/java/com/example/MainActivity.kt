package com.example

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.scanner.ScanSource
import com.example.scanner.SppConnectionStatus
import com.example.ui.PosViewModel
import com.example.ui.theme.MyApplicationTheme
import com.example.util.BarcodeBeepHelper

class MainActivity : ComponentActivity() {

    private val viewModel: PosViewModel by viewModels()
    /**
     * Lazy because the instance needs the activity as a context, which is only usable after
     * construction.
     */
    private val scannerManager by lazy { HardwareBarcodeScannerManager.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. Configure Status Bar and Navigation Bar colors
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.parseColor("#00838F")),
            navigationBarStyle = SystemBarStyle.light(Color.parseColor("#F5F7FA"), Color.parseColor("#212529"))
        )

        // Teal status bar background with light (white) status bar icons
        window.statusBarColor = Color.parseColor("#00838F")
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Set after enableEdgeToEdge so the dark icon appearance chosen here is the one that stays
        // in effect.
        windowInsetsController.isAppearanceLightStatusBars = false // Force white text

        // 2. Setup global barcode listener
        scannerManager.onBarcodeScanned = { barcode, source ->
            // Play the scan beep
            BarcodeBeepHelper.playBeep(this)

            // Route the scan to our business logic
            viewModel.scanBarcode(barcode) { found, name ->
                val prefix = when (source) {
                    ScanSource.BLUETOOTH_SPP -> "[BT SPP]"
                    ScanSource.HID_KEYBOARD_WEDGE -> "[Hardware Scanner]"
                    ScanSource.MANUAL_DIAGNOSTIC -> "[Test Bench]"
                }
                val displayMsg = "$prefix $name"
                // The result arrives on the view model's IO thread; a Toast needs the main thread.
                runOnUiThread { Toast.makeText(this, displayMsg, Toast.LENGTH_SHORT).show() }
            }
        }

        setContent {
            MyApplicationTheme(darkTheme = false, dynamicColor = false) {
                MainAppContent(viewModel = viewModel)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh attached devices list on resume
        scannerManager.refreshAttachedDevices()
        
        // Apply scanner settings from the store settings
        val currentSettings = viewModel.storeSettings.value
        scannerManager.isBeepEnabled = currentSettings.isScannerBeepEnabled
        scannerManager.isVibrationEnabled = currentSettings.isScannerVibrationEnabled
        scannerManager.maxCharIntervalMs = currentSettings.scannerDebounceMs
        scannerManager.autoAddToCart = currentSettings.scannerAutoAddToCart
        
        // Automatically connect SPP if saved and disconnected
        if (currentSettings.hardwareScannerMode == "SPP" && 
            currentSettings.selectedScannerBtAddress.isNotBlank() && 
            scannerManager.sppStatus.value == SppConnectionStatus.DISCONNECTED) {
            scannerManager.connectSpp(
                currentSettings.selectedScannerBtAddress, 
                currentSettings.selectedScannerBtName
            )
        }
    }

    /**
     * The SPP link is closed only here, not in onPause, so it stays up while the activity is in
     * the background.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Disconnect the SPP scanner when the activity is destroyed
        scannerManager.disconnectSpp()
    }

    // Intercept hardware keyboard events to capture USB/Bluetooth HID Wedge inputs
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true when the scanner manager consumes the event keeps its keystrokes from
        // also reaching the focused Compose field. Anything it does not claim falls through to
        // normal dispatch.
        if (scannerManager.onKeyEvent(event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
