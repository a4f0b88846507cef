/*
 * Outcome of a print job: success or error with a message, or no device selected or permission
 * denied.
 */
package com.example.printer

sealed class PrintJobResult {
    data class Success(val message: String) : PrintJobResult()
    data class Error(val error: String) : PrintJobResult()
    object NoDeviceSelected : PrintJobResult()
    object PermissionDenied : PrintJobResult()
}
