/*
 * Handles the result of a CameraX image save. On success it publishes the file's absolute path to
 * shared Compose state, and on error it shows a short toast.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import java.io.File

class PhotoCaptureCallback(
    private val photoFile: File,
    private val isCapturing: MutableState<Boolean>,
    private val capturedPhotoPath: MutableState<String?>,
    private val context: Context
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // Reset on both outcomes, so the flag never stays set after a result.
        isCapturing.value = false
        // The path comes from the constructor's file, and outputFileResults is not read.
        capturedPhotoPath.value = photoFile.absolutePath
    }
    override fun onError(exception: ImageCaptureException) {
        isCapturing.value = false
        Toast.makeText(context, "Photo capture failed: ${exception.message}", Toast.LENGTH_SHORT).show()
    }
}
