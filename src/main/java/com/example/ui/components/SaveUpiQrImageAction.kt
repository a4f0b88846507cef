/*
 * Turns a picked QR image into saved store UPI details: the view model saves the image at the
 * given Uri, and a non-blank path is copied into the screen's state holders along with the
 * payload, UPI ID and merchant name, followed by a toast. A blank path counts as failure and
 * leaves all state unchanged.
 */
package com.example.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.PosViewModel
import kotlinx.coroutines.CoroutineScope

internal class SaveUpiQrImageAction(
    private val model: PosViewModel,
    private val uri: Uri,
    private val context: Context,
    private val upiQrImagePath: MutableState<String>,
    private val upiQrPayload: MutableState<String>,
    private val upiId: MutableState<String>,
    private val upiMerchantName: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A blank result means the save failed, and the settings are read only after this call
        // returns.
        val path = model.saveUpiQrCodeImage(uri)
        if (path.isNotBlank()) {
            upiQrImagePath.value = path
            val currentSettings = model.storeSettings.value
            upiQrPayload.value = currentSettings.upiQrPayload
            if (currentSettings.upiId.isNotBlank()) {
                upiId.value = currentSettings.upiId
            }
            if (currentSettings.upiMerchantName.isNotBlank()) {
                upiMerchantName.value = currentSettings.upiMerchantName
            }
            val msg = if (currentSettings.upiId.isNotBlank()) {
                "UPI QR uploaded & verified! (VPA: ${currentSettings.upiId})"
            } else "UPI QR Code uploaded successfully!"
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Failed to load QR image", Toast.LENGTH_SHORT).show()
        }
    }
}
