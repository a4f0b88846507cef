/*
 * Models an update check's outcome: a newer version with its download details and descriptive
 * text, no update, or an error message.
 */
package com.example.license

sealed class UpdateCheckResult {
    data class UpdateAvailable(
        val latestVersion: String,
        val downloadUrl: String,
        val fileSize: String,
        val features: String,
        val minRequirements: String
    ) : UpdateCheckResult()
    
    object UpToDate : UpdateCheckResult()
    data class Error(val message: String) : UpdateCheckResult()
}
