package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoAccent
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSuccessDark
import com.example.ui.theme.BentoTextMuted
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/**
 * The backtick names with '$' and '-' break the usual property naming rules; this suppression
 * keeps those warnings quiet.
 */
@Suppress("PropertyName", "PrivatePropertyName")
internal object `ComposableSingletons$LicenseScreensKt` {
    /**
     * Each value is a fixed, stateless piece of composable content, so holding it here hands
     * callers the same instance on every recomposition.
     */
    internal val `lambda$-1737940499`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content description is null because the text beside it carries the meaning, so
            // screen readers skip the icon.
            Icon(Icons.Default.Security, null, modifier = Modifier.size(20.dp), tint = BentoSuccess)
            Text(
                "After this 5-second initial registration, the POS works 100% offline without requiring internet!",
                fontSize = 11.sp,
                color = BentoTextSecondary,
                lineHeight = 15.sp
            )
        }
    }

    /**
     * Field label; the matching placeholder follows in the next value.
     */
    internal val `lambda$55917436`: @Composable () -> Unit = {
        Text("Enter License Key")
    }

    /**
     * Placeholder that shows the expected key shape; it must stay in step with the key format the
     * input accepts.
     */
    internal val `lambda$788092891`: @Composable () -> Unit = {
        Text("RPOS-XXXX-XXXX")
    }

    /**
     * The RowScope receiver means this content can only be placed in a Row-style slot, such as
     * button content, where the icon, spacer and text are laid out left to right.
     */
    internal val `lambda$-1751801162`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, null, modifier = Modifier.size(16.dp), tint = BentoTextPrimary)
        Spacer(modifier = Modifier.width(8.dp))
        Text("I Have a License Key", color = BentoTextPrimary, fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$1520268346`: @Composable () -> Unit = {
        Icon(Icons.Default.VpnKey, null, tint = BentoPrimary)
    }

    /**
     * Second label and placeholder pair, kept separate from the first so either field can change
     * on its own.
     */
    internal val `lambda$1260975584`: @Composable () -> Unit = {
        Text("License Key")
    }

    internal val `lambda$1807368225`: @Composable () -> Unit = {
        Text("RPOS-XXXX-XXXX")
    }

    internal val `lambda$24588984`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ShoppingCart, null, modifier = Modifier.size(16.dp), tint = BentoSuccess)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Buy License", color = BentoTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$-880881937`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Devices, null, modifier = Modifier.size(16.dp), tint = BentoAccent)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Device Portal", color = BentoTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$338859002`: @Composable RowScope.() -> Unit = {
        Text("Continue with Free Trial", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-333176520`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, null, modifier = Modifier.size(16.dp), tint = BentoPrimary)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Activate License Now", color = BentoPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * This icon has no text next to it, so "Close" is its only accessible label; keep it non-null.
     */
    internal val `lambda$-1059939971`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", modifier = Modifier.size(18.dp), tint = BentoTextSecondary)
    }

    /**
     * The arrow is part of the string and marks a link that leads out of the app.
     */
    internal val `lambda$1080610041`: @Composable RowScope.() -> Unit = {
        Text("Buy License Key ↗", color = BentoPrimary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$-298397709`: @Composable RowScope.() -> Unit = {
        Text("Done", fontWeight = FontWeight.Bold)
    }

    /**
     * Same close icon with the same label, kept as its own instance so each dialog can use its
     * own.
     */
    internal val `lambda$-207176773`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", modifier = Modifier.size(18.dp), tint = BentoTextSecondary)
    }

    internal val `lambda$2078170914`: @Composable RowScope.() -> Unit = {
        Text("Manage Devices ↗", color = BentoTextSecondary, fontSize = 11.sp)
    }

    /**
     * No tint is given here, so the icon takes the content color of the enclosing button and
     * matches its label.
     */
    internal val `lambda$-618784218`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Install Update Now", fontWeight = FontWeight.Bold)
    }

    /**
     * Untinted like the install icon, so it follows whatever color the surrounding button uses.
     */
    internal val `lambda$-1455579161`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Retry In-App Download", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-123096257`: @Composable RowScope.() -> Unit = {
        Text("Remind Me Later", color = BentoTextMuted, fontSize = 12.sp)
    }

    internal val `lambda$-1562720539`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.OpenInBrowser, null, modifier = Modifier.size(16.dp), tint = BentoTextSecondary)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Download via Browser", color = BentoTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }

    internal val `lambda$358390363`: @Composable () -> Unit = {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Package Download Complete!", color = BentoSuccessDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // A 4 dp gap separates the bold heading from the body text below it.
            Spacer(Modifier.height(4.dp))
            Text(
                "Click 'Install Update' below to apply the new version. Your inventory data, products, and sales records will be preserved safely.",
                color = BentoTextPrimary,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
    }

    /**
     * Untinted like the other update-action icons, so it follows the button's content color.
     */
    internal val `lambda$2002593192`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CloudDownload, null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Download & Install Update", fontWeight = FontWeight.Bold)
    }
}
