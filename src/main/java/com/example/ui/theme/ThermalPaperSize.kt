package com.example.ui.theme

/** A thermal paper size in millimetres, as the printable report preview reads it. */
data class ThermalPaperSize(val wMm: Int, val hMm: Int)

/** The two roll widths the printer settings offer ("58mm", "80mm"); the second is the fallback. */
val paperThermalSizes = listOf(ThermalPaperSize(58, 100), ThermalPaperSize(80, 100))
