package com.example.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.example.ui.PosViewModel
import kotlinx.coroutines.CancellationException

/**
 * Saves a picked image through the view model and hands the returned string to the form; other
 * failures show a short toast instead of propagating.
 */
suspend fun saveProductImageOrToast(
    viewModel: PosViewModel,
    uri: Uri,
    onFormImageUriChange: (String) -> Unit,
    context: Context
) {
    try {
        val compressed = viewModel.saveProductImage(uri)
        // The form updates only when the save returns, so on failure it keeps its old value.
        onFormImageUriChange(compressed)
    } catch (e: CancellationException) {
        // Leaving the screen cancels the save; that is no failure to report.
        throw e
    } catch (e: Exception) {
        Toast.makeText(context, "Error saving image: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
