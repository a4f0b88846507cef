/*
 * Renders one held order as a rounded, bordered card in a lazy list. The card body is drawn by
 * HeldOrderContent, which receives the shared view model, time formatter and dismiss callback.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.HeldOrder
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoBorder
import java.text.SimpleDateFormat

class HeldOrderItemContent(
    private val items: List<Any?>,
    private val viewModel: PosViewModel,
    private val timeFormat: SimpleDateFormat,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The entry at index i must be a HeldOrder; any other value, including null, makes this
        // cast throw.
        val order = items[i] as HeldOrder
        // The test tag is built from the order id, so an order with id 7 is tagged "held_order_7".
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("held_order_${order.id}"),
            shape = RoundedCornerShape(16.dp),
            color = BentoBackground,
            border = BorderStroke(1.dp, BentoBorder),
        ) {
            HeldOrderContent(order, viewModel, timeFormat, onDismiss)
        }
    }
}
