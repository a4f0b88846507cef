/*
 * Connection states for a Bluetooth SPP scanner, from disconnected to connected or error.
 */
package com.example.scanner

enum class SppConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR
}
