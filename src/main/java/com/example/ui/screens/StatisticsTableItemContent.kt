/*
 * Draws one day of a statistics table inside a lazy list, followed by a thin divider. The row
 * shows the day label, its transaction count, its percentage of total revenue and its formatted
 * total. The four columns use weights 1, 0.8, 0.9 and 1.3, so each keeps the same share of the
 * width on every row and the figures line up.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.TapPosTealDark

class StatisticsTableItemContent(
    private val items: List<DayBarData>,
    private val totalRevenue: Double,
    private val formatCurrency: (Double) -> String
) {
    @Composable
    fun Content(lazyItemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val data = items[index]
        // Share of the day's total in the overall revenue, in percent
        val pct = if (totalRevenue > 0) (data.total / totalRevenue * 100) else 0.0
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = data.day,
                modifier = Modifier.weight(1f),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF222222)
            )
            Text(
                text = data.txCount.toString(),
                modifier = Modifier.weight(0.8f),
                fontSize = 11.sp,
                textAlign = TextAlign.End,
                color = Color(0xFF555555)
            )
            // Prints one decimal and a literal percent sign, so 25.0 shows as 25.0%. The default
            // locale picks the decimal separator.
            Text(
                text = String.format("%.1f%%", pct),
                modifier = Modifier.weight(0.9f),
                fontSize = 11.sp,
                textAlign = TextAlign.End,
                color = Color(0xFF555555)
            )
            // The caller-supplied formatter decides how the day total is shown.
            Text(
                text = formatCurrency(data.total),
                modifier = Modifier.weight(1.3f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                color = TapPosTealDark
            )
        }
        // Placed after the Row, so every item, the last one included, ends with its own divider.
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEEEEE))
    }
}
