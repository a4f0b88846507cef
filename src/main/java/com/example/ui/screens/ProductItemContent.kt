/*
 * Builds one row of a lazy purchase-order list. It reads the product at the index, looks up its
 * quantity in a shared snapshot map, derives unit and row cost, and passes these to
 * PurchaseOrderLineContent inside a bordered rounded Surface.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.model.ProductEntity

internal class ProductItemContent(
    private val items: List<Any?>,
    private val orderQuantities: SnapshotStateMap<Long, Int>,
    private val currencySymbolState: State<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // This cast throws unless every item in this list is a ProductEntity.
        val prod = items[index] as ProductEntity
        // Order quantity defaults to 10 until the user changes it
        val qty = orderQuantities[prod.id] ?: 10
        // Without a cost price, 70% of the selling price is assumed
        val unitCost = if (prod.costPrice > 0) prod.costPrice else prod.price * 0.7
        // For example, price 10.0 with no cost price gives a unit cost of 7.0, and the default
        // quantity of 10 gives a row cost of 70.0.
        val rowCost = unitCost * qty.toDouble()
        val shape = RoundedCornerShape(8.dp)
        val modifier = Modifier.fillMaxWidth()
        val border = BorderStroke(1.dp, Color(0xFFE0E0E0))
        val containerColor = Color(0xFFFAFAFA)

        Surface(
            shape = shape,
            color = containerColor,
            border = border,
            modifier = modifier,
            content = PurchaseOrderLineContent(prod, qty, orderQuantities, rowCost, unitCost, currencySymbolState)
        )
    }
}
