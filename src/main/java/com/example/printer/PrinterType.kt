/*
 * Enumerates the three printer connection kinds: Bluetooth, USB cable or system spooler.
 */
package com.example.printer

enum class PrinterType {
    BLUETOOTH,
    USB_CABLE,
    SYSTEM_SPOOLER
}
