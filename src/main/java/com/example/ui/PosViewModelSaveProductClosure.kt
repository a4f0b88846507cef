package com.example.ui

import android.util.Log
import android.widget.Toast
import com.example.data.model.ProductEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PosViewModelSaveProductClosure(
    private val product: ProductEntity,
    private val viewModel: PosViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A blank barcode is replaced with a time-based "AUTO-" value, so two saves in the
            // same millisecond get the same barcode.
            val finalProduct = if (product.barcode.isBlank()) {
                product.copy(barcode = "AUTO-${System.currentTimeMillis()}")
            } else product

            // An id of 0 marks a product not yet stored, so it is inserted; any other id updates
            // the existing row.
            if (finalProduct.id == 0L) {
                viewModel.productDao.insertProduct(finalProduct)
            } else {
                viewModel.productDao.updateProduct(finalProduct)
            }
        } catch (e: Exception) {
            Log.e("POS_PRODUCT", "Error saving product: ${e.message}", e)
            // A failed update is not retried as an insert: REPLACE would delete the other product
            // holding the same barcode. The dialog stays open and the user is told.
            if (product.id != 0L) return showSaveError(e)
            // Try simple direct insert as fallback
            try {
                val safeProduct = if (product.barcode.isBlank()) {
                    product.copy(barcode = "AUTO-${System.currentTimeMillis()}")
                } else product
                viewModel.productDao.insertProduct(safeProduct)
            } catch (e2: Exception) {
                Log.e("POS_PRODUCT", "Fallback insert also failed: ${e2.message}", e2)
                return showSaveError(e2)
            }
        }
        // The dialog is closed and the creation flag cleared once the product is stored.
        viewModel.showAddEditProductDialog.value = null
        viewModel.isCreatingNewProduct.value = false
    }

    private suspend fun showSaveError(e: Exception) = withContext(Dispatchers.Main) {
        Toast.makeText(viewModel.getApplication(), "Could not save product: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
