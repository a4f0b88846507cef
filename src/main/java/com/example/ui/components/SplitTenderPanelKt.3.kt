package com.example.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoTextPrimary

object SplitTenderPanelKt {

    /**
     * The setter takes the state first, so this wrapper swaps the order to keep callers
     * value-first like the other update helpers.
     */
    private fun selectMethod(method: String, state: MutableState<String>) {
        setSelectedMethod(state, method)
    }
    @Composable
    private fun ChipLabel(
        text: String,
        isSelected: Boolean
    ) {
        // Selected chips switch to white text; unselected ones use the theme's primary text
        // colour.
        Text(
            text = text,
            color = if (isSelected) Color.White else BentoTextPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 7.dp)
        )
    }
    private fun updateAmount(state: MutableState<String>, value: String) {
        setAmountText(state, value)
    }
    @Composable
    private fun AmountLabel(state: MutableState<String>) {
        // The label follows the selected method's text as given, so "UPI" shows as "UPI Amount".
        Text(selectedMethod(state) + " Amount")
    }
    private fun updateReference(state: MutableState<String>, value: String) {
        setReferenceText(state, value)
    }
    @Composable
    private fun ReferenceLabel(state: MutableState<String>) {
        // Only the exact string "UPI" gets the UTR prompt; every other method, including any
        // differently cased spelling, falls back to the card-style "Auth #" label.
        Text(if (selectedMethod(state) == "UPI") "UTR / Ref (Optional)" else "Auth # (Optional)")
    }
    @Composable
    private fun AnimatedVisibilityScope.TenderSurface(
        bitmap: ImageBitmap,
        onTenderConfirmed: (String) -> Unit,
        balanceRemaining: Double,
        label: String
    ) {
        // The border is the primary colour at 30% alpha.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = BentoSurface,
            border = BorderStroke(1.dp, BentoPrimary.copy(alpha = 0.3f))
        ) {
            tenderPanelContent(bitmap, onTenderConfirmed, balanceRemaining, label)
        }
    }
}
