/*
 * Draws each product grid cell as a ProductCatalogCard priced with the current currency symbol.
 * Its click is a remembered ProductClick that hands that product to the selection callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.model.ProductEntity

class ProductGridItem(
    private val items: List<Any?>,
    private val onSelectProduct: (ProductEntity) -> Unit,
    private val currencySymbol: State<String>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every item must be a ProductEntity, and anything else throws ClassCastException.
        val product = items[index] as ProductEntity
        val symbol = currencySymbol.value
        // Keyed on both the callback and the product, so a changed one is never missed.
        val openProduct = remember(
            onSelectProduct,
            product
        ) { ProductClick(onSelectProduct, product) }
        ProductCatalogCard(product, symbol, openProduct)
    }
}

private class ProductClick(
    private val function: (ProductEntity) -> Unit,
    private val product: ProductEntity
) : () -> Unit {
    override fun invoke() {
        function(product)
    }
}
