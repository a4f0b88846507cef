/*
 * Tags whether a barcode arrived by SPP, keyboard wedge or manual diagnostic entry.
 */
package com.example.scanner

enum class ScanSource {
    BLUETOOTH_SPP, HID_KEYBOARD_WEDGE, MANUAL_DIAGNOSTIC
}
