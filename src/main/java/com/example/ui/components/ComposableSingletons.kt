package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/**
 * Static composable lambdas used by the barcode label generator modal.
 */
internal object `ComposableSingletons$BarcodeLabelGeneratorModalKt` {
    /**
     * Close is icon-only, so it keeps a content description. Without it, screen readers would
     * announce an unlabeled button.
     */
    internal val `lambda$1159959988`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary,
        )
    }

    internal val `lambda$_741431472`: @Composable () -> Unit = {
        Text(text = "Search catalog items by name or category...")
    }

    /**
     * The description is null because the search field's own placeholder and label already
     * describe it. A second spoken label would only repeat it.
     */
    internal val `lambda$1074342575`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    internal val `lambda$388565425`: @Composable () -> Unit = {
        Text(text = "Product / Item Name")
    }

    internal val `lambda$_977518104`: @Composable () -> Unit = {
        Text(text = "Retail Price / MRP")
    }

    /**
     * The hint names both EAN-13 and Code-128, so input in either format is expected in this
     * field.
     */
    internal val `lambda$128737906`: @Composable () -> Unit = {
        Text(text = "Barcode String (EAN-13 / Code-128)")
    }

    /**
     * RowScope content sits inside a button row. The icon is decorative (null description) and the
     * Text carries the meaning, so removing the Text leaves the button unlabeled for
     * accessibility.
     */
    internal val `lambda$_1981068216`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Auto Barcode",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The label toggles share the 10sp size so they line up as a uniform set. A larger size on one
     * would make that chip taller than the others.
     */
    internal val `lambda$1439532498`: @Composable () -> Unit = {
        Text(text = "Store Name",
            fontSize = 10.sp)
    }

    internal val `lambda$_580134391`: @Composable () -> Unit = {
        Text(text = "Item Name",
            fontSize = 10.sp)
    }

    internal val `lambda$_984964982`: @Composable () -> Unit = {
        Text(text = "Price Tag",
            fontSize = 10.sp)
    }

    internal val `lambda$853389907`: @Composable () -> Unit = {
        Text(text = "Barcode Digits",
            fontSize = 10.sp)
    }

    internal val `lambda$_1166276982`: @Composable () -> Unit = {
        Text(text = "Expiry Date",
            fontSize = 10.sp)
    }

    internal val `lambda$_1571107573`: @Composable () -> Unit = {
        Text(text = "Batch #",
            fontSize = 10.sp)
    }

    /**
     * The tint and text both use BentoTextPrimary, so the icon and label keep the same color. If
     * one is changed alone, they drift apart.
     */
    internal val `lambda$_658386776`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = BentoTextPrimary,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "PNG",
            color = BentoTextPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * This is identical in content to the other Close icon, but it is a separate value. Changing
     * one leaves the other as it was.
     */
    internal val `lambda$732632271`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary,
        )
    }

    internal val `lambda$_1307973281`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = BentoTextPrimary,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Scan",
            color = BentoTextPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * This uses BentoPrimaryDark rather than the text color used by Scan, so the pairing action
     * stands out from the neighbouring button.
     */
    internal val `lambda$923839624`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = BentoPrimaryDark,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Pair New",
            color = BentoPrimaryDark,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val `lambda$1082016480`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Open Bluetooth Settings",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * White 9sp text shows up only on a filled background, so the caller has to place this badge
     * on a dark or colored container. The small padding keeps the badge tight around the word.
     */
    internal val `lambda$1839462842`: @Composable () -> Unit = {
        Text(text = "ACTIVE",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold)
    }

    /**
     * The example shows the expected form: six two-digit hex pairs separated by colons, 17
     * characters in all.
     */
    internal val `lambda$_1680842090`: @Composable () -> Unit = {
        Text(text = "Bluetooth MAC (e.g. 00:11:22:33:44:55)")
    }

    internal val `lambda$_278137473`: @Composable () -> Unit = {
        Text(text = "Printer Display Name (optional)")
    }

    internal val `lambda$_663547392`: @Composable RowScope.() -> Unit = {
        Text(text = "Save & Use This Printer",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold)
    }
}
