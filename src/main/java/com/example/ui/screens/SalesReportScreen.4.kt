package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark
import com.example.ui.theme.TapPosTextMuted

/**
 * Wraps the summary row in a bordered light surface. All figures come from the caller; nothing is
 * computed here.
 */
@Composable
fun salesSummaryCard(model: PosViewModel, total: Double, units: Int, orders: List<com.example.ui.InvoiceInfo>) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFF8F9FA),
        border = BorderStroke(1.dp, TapPosBorder)
    ) {
        salesSummaryRow(model, total, units, orders)
    }
}

/**
 * Lays out the three figures side by side with SpaceAround, so gaps scale with the card width
 * rather than being fixed. The order is total, then units, then orders, separated by thin
 * dividers.
 */
@Composable
fun salesSummaryRow(model: PosViewModel, total: Double, units: Int, orders: List<com.example.ui.InvoiceInfo>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("TOTAL SALES", color = TapPosTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // Currency formatting is delegated to the view model so this card matches amounts
            // shown elsewhere.
            Text(model.formatCurrency(total), color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
        // A fixed 24dp divider between figures. It is repeated on line 59 and should stay in step
        // with it.
        Box(Modifier.width(1.dp).height(24.dp).background(TapPosBorder))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("UNITS SOLD", color = TapPosTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // Units render as-is with a "pcs" suffix. Zero shows "0 pcs", and no pluralisation is
            // applied.
            Text("$units pcs", color = TapPosTealDark, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
        Box(Modifier.width(1.dp).height(24.dp).background(TapPosBorder))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("ORDERS", color = TapPosTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // Shows orders.size as given. The list is not filtered here, so a caller passing
            // non-completed invoices still sees them counted as "completed". An empty list reads
            // "0 completed".
            Text("${orders.size} completed", color = TapPosGreen, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
