package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoTextPrimary
import com.example.util.CurrencyInfo

/**
 * Content of one currency row: its name, its symbol, and a check mark when it is the selection.
 * A function that returns the content rather than a class implementing a composable function
 * type: the Compose compiler gives such a class no invoke that a caller of the lambda can reach.
 */
internal fun CurrencyRowContent(
    isSelected: Boolean,
    curr: CurrencyInfo
): @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(curr.name, modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
        Text(curr.symbol, color = BentoPrimaryDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        if (isSelected) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = BentoPrimaryDark)
        }
    }
}
