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
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Unlike the button-content icons below, this icon passes "Export" as its description because no
 * text is shown with it. Those icons pass null, since the Text beside them already gives the
 * label.
 */
private val exportIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Download, "Export", Modifier.size(20.dp), Color.White)
}

// Content of the "Show" button
private val showButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.BarChart, null, Modifier.size(14.dp), Color.White)
    Spacer(Modifier.width(4.dp))
    Text("Show", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

// Content of the "Export" button
private val exportButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.FileDownload, null, Modifier.size(14.dp), Color.White)
    Spacer(Modifier.width(4.dp))
    Text("Export", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

// Header row of the statistics table
private val tableHeaderLambda: @Composable () -> Unit = {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 7.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weights total 4.0, so the width left after the 8dp side padding splits 25% Day, 20%
        // Count, 22.5% Ratio, 32.5% Amount. Any row meant to line up under this header needs the
        // same weights.
        Text("Day", Modifier.weight(1f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // The numeric columns are end-aligned so their labels sit over right-aligned figures.
        Text("Count", Modifier.weight(0.8f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        Text("Ratio", Modifier.weight(0.9f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        Text("Amount", Modifier.weight(1.3f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
    }
}
