/*
 * Renders one selectable chip for each payment filter label in a lazy list, and all chips share a
 * single mutable selection owned by the caller. Each chip compares its label with that shared
 * state to choose teal or neutral styling. Clicking a chip writes its label back, which recomposes
 * every chip that reads the state.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTextDark

class PaymentFilterItemContent(
    private val items: List<String>,
    private val selectedPaymentFilter: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must be within the bounds of items, or the list lookup throws.
        val method = items[index]
        // Matching is by string equality, so duplicate labels would all show as selected together.
        val isSelected = selectedPaymentFilter.value == method
        Surface(
            modifier = Modifier.clickable { selectedPaymentFilter.value = method },
            shape = RoundedCornerShape(4.dp),
            color = if (isSelected) TapPosTeal else Color(0xFFF1F3F4),
            border = BorderStroke(1.dp, if (isSelected) TapPosTeal else TapPosBorder)
        ) {
            Text(
                method,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                color = if (isSelected) Color.White else TapPosTextDark,
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
