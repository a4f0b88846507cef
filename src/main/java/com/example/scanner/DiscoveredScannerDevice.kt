/*
 * Holds one scanner found during discovery, with an optional Bluetooth device handle.
 */
package com.example.scanner

import android.bluetooth.BluetoothDevice

data class DiscoveredScannerDevice(
    val id: String,
    val name: String,
    val isLikelyScanner: Boolean = false,
    val device: BluetoothDevice? = null
)
