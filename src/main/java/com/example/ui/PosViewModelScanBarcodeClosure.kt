/*
 * Suspending block that adds the given product to the view model's cart, in the quantity carried
 * by the scan request.
 */
package com.example.ui

import com.example.data.model.ProductEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelScanBarcodeClosure(
    private val viewModel: PosViewModel,
    private val product: ProductEntity,
    private val req: PosViewModel.ScannedItemRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.addToCart(product, req.quantity)
    }
}
