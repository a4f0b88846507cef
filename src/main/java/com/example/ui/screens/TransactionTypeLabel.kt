/*
 * Renders a small bold label for a transaction: "REFUND" for refunds, else its payment type,
 * colored by kind.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.TransactionEntity
import com.example.ui.theme.TapPosBlue
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosRed
import com.example.ui.theme.TapPosTealDark

@Composable
internal fun TransactionTypeLabel(tx: TransactionEntity) {
    // Non-refund rows show paymentType verbatim; only the color matching below ignores case.
    val label = if (tx.isRefund) "REFUND" else tx.paymentType
    // Order matters: the refund check wins over any payment type, and Cash is tested before UPI,
    // so "Cash+UPI" shows green and "upi" matches teal.
    val labelColor = when {
        tx.isRefund -> TapPosRed
        tx.paymentType.contains("Cash", ignoreCase = true) -> TapPosGreen
        tx.paymentType.contains("UPI", ignoreCase = true) -> TapPosTealDark
        else -> TapPosBlue
    }
    Text(
        text = label,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        color = labelColor,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
