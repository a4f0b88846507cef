/*
 * Draws one shift history row in a lazy list as a full-width, clickable card with rounded corners
 * and a border. The index picks the shift from items. The click handler is built from
 * onSelectShift and that shift. The card's body is delegated to ShiftHistoryRowContent, which
 * receives the shift and the currency formatter.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.ShiftEntity
import com.example.ui.theme.BentoBorderSubtle
import com.example.ui.theme.BentoSurfaceVariant

// Item content for one row of the shift history list.
internal class ShiftHistoryItemContent(
    private val items: List<ShiftEntity>,
    private val onSelectShift: (ShiftEntity) -> Unit,
    private val formatCurrency: (Double) -> String
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie in 0 until items.size, or this lookup throws IndexOutOfBoundsException.
        val shift = items[index]
        // The card body invokes the value returned by ShiftHistoryRowContent(shift,
        // formatCurrency), so the row's layout lives there rather than here.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(onSelectShift, shift) {
                        // Keyed on both callback and shift, so recompositions reuse one action
                        // instance until either changes, such as when a different shift lands at
                        // this index.
                        SelectShiftAction(onSelectShift, shift)
                    }
                ),
            shape = RoundedCornerShape(12.dp),
            color = BentoSurfaceVariant,
            border = BorderStroke(1.dp, BentoBorderSubtle),
            content = { ShiftHistoryRowContent(shift, formatCurrency)() }
        )
    }
}
