/*
 * Records a scan outcome: only a success increments sessionScannedCount, while both outcomes store
 * msg in lastScanFeedback.
 */
package com.example.ui.components

import kotlinx.coroutines.delay

suspend fun showScanFeedback(success: Boolean, msg: String, sessionScannedCount: androidx.compose.runtime.MutableIntState, lastScanFeedback: androidx.compose.runtime.MutableState<String>, isScanSuccessFlash: androidx.compose.runtime.MutableState<Boolean>) {
        if (success) {
            sessionScannedCount.intValue++
            lastScanFeedback.value = msg
        } else {
            lastScanFeedback.value = msg
        }
        // keep the scan flash visible briefly before clearing it
        delay(700)
        // The flash flag is cleared after both success and failure, only once the delay ends, so
        // each call suspends for about 700 ms.
        isScanSuccessFlash.value = false
    }
