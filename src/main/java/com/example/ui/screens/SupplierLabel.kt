package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding

import com.example.ui.theme.TapPosTextDark

@Composable
internal fun SupplierLabel(supplier: String, isSelected: Boolean) {
    // Selected labels use white bold text, unselected ones TapPosTextDark at medium weight;
    // padding and the 11sp size are the same in both states.
    Text(
        text = supplier,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        color = if (isSelected) Color.White else TapPosTextDark,
        fontSize = 11.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
    )
}
