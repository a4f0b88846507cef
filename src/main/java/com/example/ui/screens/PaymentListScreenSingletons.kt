/*
 * Holds composable lambdas as top-level values, so each is created once and every caller reuses
 * the same instance instead of building a new lambda on each recomposition. The payment list
 * screen passes them into slots that take composable content. Icons, labels, sizes and colors are
 * fixed here, so changing one changes it everywhere it is used.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardReturn
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TapPosRed
import com.example.ui.theme.TapPosTextDark

// Shared composable lambdas used by the payment list screen
val exportIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Download, "Export", Modifier.size(20.dp), tint = Color.White) }

/**
 * The RowScope receiver means this can only fill a Row-scoped slot such as a button's content. The
 * icon has no content description because the "Export" text beside it already labels it.
 */
val exportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Export", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * SpaceBetween pushes the two headings to opposite edges of the full-width row. Both use the same
 * color literal, so change them together.
 */
val transactionHeaderLambda: @Composable () -> Unit = {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text("TRANSACTION / RECEIPT", color = Color(0xFF856404), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text("TYPE & AMOUNT", color = Color(0xFF856404), fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Uses the same 15dp size as the return icon so the two line up, and differs only in glyph and
 * tint.
 */
val receiptIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Receipt, "Receipt", Modifier.size(15.dp), tint = TapPosTextDark) }

val returnIconLambda: @Composable () -> Unit = { Icon(Icons.Default.KeyboardReturn, "Return", Modifier.size(15.dp), tint = TapPosRed) }
