package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoTextSecondary

/*
 * Shared composable lambdas used by the barcode scanner modal:
 * the close icon, button labels, the manual input placeholder
 * and the supported formats help panel.
 */
internal object `ComposableSingletons$BarcodeScannerModalKt` {

    /**
     * The contentDescription gives screen readers a label, since the icon alone carries no text.
     */
    internal val `lambda$-1769910943`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary
        )
    }

    /**
     * The RowScope receiver fits a Row-based content slot such as a button's; a plain () -> Unit
     * lambda would not match that parameter type.
     */
    internal val `lambda$-197678096`: @Composable RowScope.() -> Unit = {
        Text("Grant Camera Access", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Both examples use the BARCODE*QTY multiplier form: 123*2 means two of barcode 123, and the
     * comma separates entries in a bulk list.
     */
    internal val `lambda$1540218036`: @Composable () -> Unit = {
        Text("Enter / paste barcode or bulk QR (e.g. 123*2, 456*3)", fontSize = 11.sp)
    }

    /**
     * White text assumes the surrounding button paints a dark enough fill for contrast.
     */
    internal val `lambda$1157170795`: @Composable RowScope.() -> Unit = {
        Text("Add", color = Color.White, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1203467827`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "SUPPORTED SCAN & BULK QR FORMATS",
                color = BentoPrimaryDark,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                style = MaterialTheme.typography.labelSmall
            )
            // The 4.dp spacer keeps the small-caps heading visually apart from the format list
            // below it.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "\u2022 Standard 1D / 2D Barcode (EAN-13, UPC, Code128)\n" +
                        "\u2022 Multiplier: BARCODE*QTY (e.g. 890123*5)\n" +
                        "\u2022 Bulk List: Separated by commas, semicolons, or newlines\n" +
                        "\u2022 Enterprise JSON: [{\"barcode\":\"123\",\"qty\":2}]",
                color = BentoTextSecondary,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )
        }
    }
}
