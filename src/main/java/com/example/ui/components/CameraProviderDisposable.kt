/*
 * Serves as a Compose disposable-effect result that unbinds every camera use case from the
 * provider when disposed.
 */
package com.example.ui.components

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

class CameraProviderDisposable(
    private val cameraProvider: ProcessCameraProvider
) : DisposableEffectResult {
    override fun dispose() {
        // Unbind failures are printed, not rethrown.
        try {
            cameraProvider.unbindAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
