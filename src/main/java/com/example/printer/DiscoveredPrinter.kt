/*
 * Describes one discovered printer, with its connection type and an optional thermal-printer hint.
 */
package com.example.printer

data class DiscoveredPrinter(
    val id: String,
    val name: String,
    val type: PrinterType,
    val isLikelyThermalPrinter: Boolean = false,
    val details: String = ""
)
