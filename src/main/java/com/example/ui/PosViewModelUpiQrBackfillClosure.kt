/*
 * Loads the image at the saved path, decodes a QR string from it and parses it. It then writes the
 * merged settings into the view model state before persisting them.
 */
package com.example.ui

import android.graphics.BitmapFactory
import com.example.data.model.StoreSettings
import com.example.util.UpiQrHelper
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Reads the stored UPI QR image and fills in missing UPI settings from its payload. */
internal class PosViewModelUpiQrBackfillClosure(
    private val loaded: StoreSettings,
    private val viewModel: PosViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val imgFile = File(loaded.upiQrImagePath)
            if (imgFile.exists()) {
                val bm = BitmapFactory.decodeFile(imgFile.absolutePath)
                if (bm != null) {
                    val qrText = UpiQrHelper.decodeQrFromBitmap(bm)
                    // A null or blank decode result leaves the settings untouched.
                    if (!qrText.isNullOrBlank()) {
                        val parsed = UpiQrHelper.parseUpiUri(qrText)
                        // This merges into the latest settings value rather than into loaded, so
                        // changes made since loading are kept. Loaded only supplies the image
                        // path.
                        val curr = viewModel._storeSettings.value
                        // The UPI id and merchant name are filled only when they are blank and the
                        // parsed value is non-blank. The payload text is always replaced.
                        val updated = curr.copy(
                            upiId = if (curr.upiId.isBlank() && parsed != null && parsed.payeeVpa.isNotBlank()) {
                                parsed.payeeVpa
                            } else curr.upiId,
                            upiMerchantName = if (curr.upiMerchantName.isBlank() && parsed != null && parsed.payeeName.isNotBlank()) {
                                parsed.payeeName
                            } else curr.upiMerchantName,
                            upiQrPayload = qrText
                        )
                        viewModel._storeSettings.value = updated
                        viewModel.persistStoreSettings(updated)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is only printed. If persisting fails, the in-memory state has already
            // been updated.
            e.printStackTrace()
        }
    }
}
