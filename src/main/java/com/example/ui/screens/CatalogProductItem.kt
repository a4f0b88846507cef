package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.model.ProductEntity
import kotlin.jvm.internal.Lambda

// Renders one product card of the catalog grid.
class CatalogProductItem(
    private val items: List<*>,
    private val onSelectProduct: (ProductEntity) -> Unit,
    private val context: Context,
    private val currencySymbol: State<String>,
) : Lambda<Unit>(4), @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The cast throws if the list holds anything other than ProductEntity.
        val product = items[index] as ProductEntity
        // Reading the state here recomposes the card when the currency symbol changes.
        val sym = currencySymbol.value
        // Keyed on the handler, product and context so the click handler is rebuilt only when one
        // of them changes, not on every recomposition.
        val onClick = remember(onSelectProduct, product, context) {
            CatalogProductClickAction(onSelectProduct, product, context)
        }
        ProductCatalogCard(
            product,
            sym,
            onClick)
    }
}
