/*
 * Waits 350 ms, passes on the trimmed scan text, then dismisses.
 */
package com.example.ui.components

import kotlinx.coroutines.delay

suspend fun completeBarcodeScan(
    onBarcodeScanned: (String) -> Unit,
    raw: String,
    onDismiss: () -> Unit,
) {
    delay(350)
    onBarcodeScanned(raw.trim())
    // Runs only after the callback returns.
    onDismiss()
}
