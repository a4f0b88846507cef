/*
 * Renders one product row in a lazy list, taking the product by index from the captured items.
 * Selection drives the row's look. A selected row gets an 8% teal tint and a 1.5dp teal border,
 * and other rows are white with a 0.5dp plain border. Clicking anywhere on the row selects the
 * product.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.model.ProductEntity
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosTeal

internal class ProductItem(
    private val items: List<ProductEntity>,
    private val selectedProductId: Long?,
    private val onSelectProduct: (ProductEntity) -> Unit,
    private val viewModel: PosViewModel,
    private val onAdjustStock: (ProductEntity) -> Unit,
    private val onToggleActive: (ProductEntity) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val product = items[index]
        // Matching is by id, not by instance, so a refreshed copy of the selected product still
        // shows as selected.
        val isSelected = selectedProductId == product.id
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelectProduct(product) },
            color = if (isSelected) TapPosTeal.copy(alpha = 0.08f) else Color.White,
            border = BorderStroke(
                if (isSelected) 1.5.dp else 0.5.dp,
                if (isSelected) TapPosTeal else TapPosBorder
            )
        ) {
            // The row content gets the same callbacks and view model unchanged, so its actions go
            // straight back to the caller.
            ProductRowContent(
                product = product,
                isSelected = isSelected,
                viewModel = viewModel,
                onAdjustStock = onAdjustStock,
                onSelectProduct = onSelectProduct,
                onToggleActive = onToggleActive
            )
        }
    }
}
