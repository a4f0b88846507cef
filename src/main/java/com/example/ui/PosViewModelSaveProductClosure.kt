package com.example.ui

import android.util.Log
import com.example.data.model.ProductEntity
import kotlinx.coroutines.CoroutineScope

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
            // Try simple direct insert as fallback
            try {
                val safeProduct = if (product.barcode.isBlank()) {
                    product.copy(barcode = "AUTO-${System.currentTimeMillis()}")
                } else product
                viewModel.productDao.insertProduct(safeProduct)
            } catch (e2: Exception) {
                Log.e("POS_PRODUCT", "Fallback insert also failed: ${e2.message}", e2)
            }
        }
        // The dialog is closed and the creation flag cleared whether or not either save succeeded.
        viewModel.showAddEditProductDialog.value = null
        viewModel.isCreatingNewProduct.value = false
    }
}
