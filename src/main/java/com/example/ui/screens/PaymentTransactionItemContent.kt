/*
 * Renders one clickable entry of a lazy transaction list by index. It picks the transaction,
 * remembers a click handler built from the receipt callback, and wraps PaymentTransactionRow in a
 * white Surface whose border marks refunds.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.model.TransactionEntity
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosRed

import java.text.SimpleDateFormat

class PaymentTransactionItemContent(
    private val items: List<TransactionEntity>,
    private val onViewReceipt: (TransactionEntity) -> Unit,
    private val dateFormat: SimpleDateFormat,
    private val timeFormat: SimpleDateFormat,
    private val viewModel: PosViewModel,
    private val onProcessReturn: (TransactionEntity) -> Unit
) {
    @Composable
    fun Content(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val tx = items[index]
        // Keyed on both the callback and the transaction, so recomposition reuses the same handler
        // until either one changes.
        val onClick = remember(onViewReceipt, tx) { ViewReceiptItemAction(onViewReceipt, tx) }

        // Refunds get a red border at 30 percent alpha, and all other transactions use the theme
        // border.
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            color = Color.White,
            border = BorderStroke(0.5.dp, if (tx.isRefund) TapPosRed.copy(alpha = 0.3f) else TapPosBorder)
        ) {
            // The row gets both callbacks directly, separately from the click on the whole
            // surface.
            PaymentTransactionRow(
                tx = tx,
                dateFormat = dateFormat,
                timeFormat = timeFormat,
                viewModel = viewModel,
                onViewReceipt = onViewReceipt,
                onProcessReturn = onProcessReturn
            )
        }
    }
}
