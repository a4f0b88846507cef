package com.example.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.ui.PosViewModel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SaveProductImageAction(
    private val viewModel: PosViewModel,
    private val uri: Uri,
    private val context: Context,
    private val imageUriState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val savedPath = viewModel.saveProductImage(uri)
            // Only reached when saving returns normally; on any other exception than a
            // cancellation the state keeps its previous value and a short toast shows the message.
            imageUriState.value = savedPath
        } catch (e: CancellationException) {
            // Leaving the screen cancels the save; that is no failure to report.
            throw e
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Failed to load image: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
