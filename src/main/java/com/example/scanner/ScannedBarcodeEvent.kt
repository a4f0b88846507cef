/*
 * Records one barcode read with its source, character count and capture duration.
 */
package com.example.scanner

data class ScannedBarcodeEvent(
    val code: String,
    val timestamp: Long = System.currentTimeMillis(),
    val source: ScanSource,
    val characterCount: Int,
    val durationMs: Long
)
