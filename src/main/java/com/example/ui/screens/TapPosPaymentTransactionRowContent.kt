/*
 * Renders one row of a transaction list from a single TransactionEntity. The left column shows
 * receipt number, date and time, customer and order type. A badge follows, coloured by refund
 * status and payment type, then the formatted total and icon buttons that hand the entity to the
 * caller's receipt and return callbacks. The caller supplies both date formatters and the view
 * model, which is used only to format currency. Content must be called from a composable context,
 * and it reads the entity fresh on every recomposition.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AssignmentReturn
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.TransactionEntity
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBlue
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosOrange
import com.example.ui.theme.TapPosRed
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark
import com.example.ui.theme.TapPosTextMuted

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds everything one row needs, so Content takes no parameters; the two callbacks receive this
 * same entity when their buttons are pressed.
 */
internal class TapPosPaymentTransactionRowContent(
    private val entity: TransactionEntity,
    private val dateFormat: SimpleDateFormat,
    private val timeFormat: SimpleDateFormat,
    private val viewModel: PosViewModel,
    private val onViewReceipt: (TransactionEntity) -> Unit,
    private val onProcessReturn: (TransactionEntity) -> Unit
) {
    @Composable
    public fun Content() {
        // The info column is the only weighted child, so it gets whatever width is left after the
        // badge, spacer and amount row are measured; a long customer line is then cut to one line
        // with an ellipsis.
        Row(
            modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Info column
            Column(
                modifier = Modifier.weight(1.3f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = entity.receiptNo,
                        color = TapPosTextDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // The same timestamp is passed to Date as epoch milliseconds and formatted
                    // twice, giving the date and the time joined by a bullet, each in the caller's
                    // pattern.
                    Text(
                        text = "${dateFormat.format(Date(entity.timestamp))} • ${timeFormat.format(Date(entity.timestamp))}",
                        color = TapPosTextMuted,
                        fontSize = 10.sp
                    )
                }
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "${entity.customerName} • ${entity.orderType}",
                    color = TapPosTextMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Payment mode badge
            Surface(
                color = if (entity.isRefund) {
                    // Refund status is checked before payment type, and Cash before UPI, with
                    // case-insensitive matching. For example, "cash" gives the green background, a
                    // refund paid in cash gives the red one, and "Card" falls through to blue. The
                    // border and text colour below repeat this same order and must be kept in step
                    // with it.
                    Color(0xFFFFEBEE) // light TapPosRed bg for refunds
                } else if (entity.paymentType.contains("Cash", ignoreCase = true)) {
                    Color(0xFFE8F5E9) // light TapPosGreen bg
                } else if (entity.paymentType.contains("UPI", ignoreCase = true)) {
                    Color(0xFFE0F2F1) // light TapPosTeal bg
                } else {
                    Color(0xFFE3F2FD) // light TapPosBlue bg
                },
                shape = RoundedCornerShape(4.dp),
                border = BorderStroke(
                    0.5.dp,
                    if (entity.isRefund) {
                        // Same precedence as the background, so badge border and fill always
                        // belong to one colour family.
                        TapPosRed
                    } else if (entity.paymentType.contains("Cash", ignoreCase = true)) {
                        TapPosGreen
                    } else if (entity.paymentType.contains("UPI", ignoreCase = true)) {
                        TapPosTeal
                    } else {
                        TapPosBlue
                    }
                )
            ) {
                // This check is case-sensitive, unlike the colour checks. A type such as "Split:
                // Cash+Card" shows only "Split" but is still coloured green, because the colour
                // checks test the full string for Cash.
                val paymentTypeDisp = if (entity.paymentType.contains("Split")) {
                    "Split"
                } else {
                    entity.paymentType
                }
                Text(
                    text = paymentTypeDisp,
                    color = if (entity.isRefund) {
                        // The text colour repeats the border's choice so the label matches its
                        // outline.
                        TapPosRed
                    } else if (entity.paymentType.contains("Cash", ignoreCase = true)) {
                        TapPosGreen
                    } else if (entity.paymentType.contains("UPI", ignoreCase = true)) {
                        TapPosTeal
                    } else {
                        TapPosBlue
                    },
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Amount & actions
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A refund total is shown in red, while sales use the dark teal.
                Text(
                    text = viewModel.formatCurrency(entity.total),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = if (entity.isRefund) TapPosRed else TapPosTealDark
                )

                // The click handler is an object built from the receipt callback and this row's
                // entity, created on each recomposition.
                IconButton(
                    onClick = ViewReceiptAction(onViewReceipt, entity),
                    modifier = Modifier.size(28.dp)
                ) {
                    // The 16dp icon sits inside a 28dp touch target. The content description is
                    // what accessibility services read out.
                    Icon(
                        imageVector = Icons.Default.Receipt,
                        contentDescription = "View Receipt",
                        tint = TapPosBlue,
                        modifier = Modifier.size(16.dp)
                    )
                }

                // Refund rows get no return button, so a refund cannot start another return from
                // this row. Their amount group is also one 28dp button narrower.
                if (!entity.isRefund) {
                    IconButton(
                        onClick = ProcessReturnAction(onProcessReturn, entity),
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.AssignmentReturn,
                            contentDescription = "Return Payment",
                            tint = TapPosOrange,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }
        }
    }
}
