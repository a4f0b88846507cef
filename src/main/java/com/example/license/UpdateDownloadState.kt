/*
 * Tracks an update download as idle, in progress, ready with its APK file, or failed.
 */
package com.example.license

import java.io.File

sealed class UpdateDownloadState {
    object Idle : UpdateDownloadState()
    data class Downloading(val progress: Float, val downloadedBytes: Long, val totalBytes: Long) : UpdateDownloadState() {
        /**
         * Truncates rather than rounds, so progress 0.456 gives 45, and out-of-range progress is
         * clamped to 0..100.
         */
        val percentage: Int get() = (progress * 100).toInt().coerceIn(0, 100)
    }
    data class ReadyToInstall(val apkFile: File) : UpdateDownloadState()
    data class Error(val message: String) : UpdateDownloadState()
}
