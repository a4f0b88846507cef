package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/**
 * Singleton composable lambdas used by the hardware scanner modal.
 */
internal object `ComposableSingletons$HardwareScannerModalKt` {
  /**
   * Close and refresh icons carry content descriptions for accessibility, while decorative icons
   * next to text pass null so the label is not read out twice.
   */
  internal val `lambda$-1142288580`: @Composable() () -> Unit =
    { Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary) }
  internal val `lambda$-2095148199`: @Composable() () -> Unit =
    { Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.size(size = 18.dp), tint = BentoPrimary) }
  /**
   * Empty composable slot kept as a shared instance so callers needing a no-op content lambda
   * reuse one object instead of allocating per recomposition.
   */
  internal val `lambda$-993114586`: @Composable() () -> Unit =
    { }
  /**
   * RowScope receiver matches a button-style content slot; only lambdas declared with RowScope can
   * be passed where a Row-scoped slot is expected.
   */
  internal val `lambda$-2108745075`: @Composable() RowScope.() -> Unit =
    { Text(text = "BT Settings ↗", color = BentoTextPrimary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold) }
  /**
   * Progress row shown while discovery runs; the brand list in its text is display copy only and
   * does not filter which devices are found.
   */
  internal val `lambda$323398436`: @Composable() () -> Unit =
    {
      Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = BentoPrimary, strokeWidth = 2.dp)
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(10.dp))
        Text(text = "Scanning Bluetooth spectrum for scanners (Netum, Eyoyo, Inateck, Zebra, Tera)...", color = BentoTextSecondary, fontSize = 11.sp)
      }
    }
  /**
   * Smaller badge variant, 8 sp with 4 by 1 dp padding, for compact rows; the 9 sp version further
   * down is the larger badge.
   */
  internal val `lambda$1719081295`: @Composable() () -> Unit =
    {
      Text(modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp), text = "Scanner", color = BentoPrimaryDark, fontSize = 8.sp, fontWeight = FontWeight.Bold)
    }
  internal val `lambda$-1436235752`: @Composable() RowScope.() -> Unit =
    { Text(text = "Pair & Connect", fontSize = 9.sp, fontWeight = FontWeight.Bold) }
  /**
   * Same refresh icon as the one above but tinted with the darker primary for a different
   * background.
   */
  internal val `lambda$744599347`: @Composable() () -> Unit =
    { Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.size(size = 18.dp), tint = BentoPrimaryDark) }
  /**
   * Empty state for the paired-device list; the hint names the 'Search Nearby' control, so
   * renaming that control should update this text too.
   */
  internal val `lambda$-499169752`: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(imageVector = Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(size = 24.dp), tint = BentoTextSecondary)
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(height = 6.dp))
        Text(text = "No paired Bluetooth devices found", color = BentoTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text(text = "Tap 'Search Nearby' above or pair in Android Bluetooth Settings.", color = BentoTextSecondary, fontSize = 10.sp)
      }
    }
  /**
   * Larger badge variant, 9 sp with 6 by 2 dp padding.
   */
  internal val `lambda$-1800380909`: @Composable() () -> Unit =
    {
      Text(modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), text = "Scanner", color = BentoPrimaryDark, fontSize = 9.sp, fontWeight = FontWeight.Bold)
    }
  internal val `lambda$1176087578`: @Composable() RowScope.() -> Unit =
    { Text(text = "Disconnect", color = BentoError, fontSize = 10.sp) }
  internal val `lambda$-1008975757`: @Composable() RowScope.() -> Unit =
    { Text(text = "Connect SPP", fontSize = 10.sp, fontWeight = FontWeight.Bold) }
  /**
   * Placeholder for the mock barcode field; gray instead of a theme colour so it stays distinct
   * from entered text.
   */
  internal val `lambda$-1213138946`: @Composable() () -> Unit =
    { Text(text = "Enter mock barcode", color = Color.Gray, fontSize = 11.sp) }
  internal val `lambda$-252330827`: @Composable() RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(size = 16.dp))
      Spacer(modifier = Modifier.width(width = 4.dp))
      Text(text = "Simulate", fontSize = 11.sp)
    }
  /**
   * Method 1 steps refer to the tab and button labels 'Devices & Modes', 'Search Nearby' and 'Pair
   * & Connect'; these strings must track the real labels.
   */
  internal val `lambda$-509487235`: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top) {
        Text(text = "Method 1: Direct In-App Search (Recommended for SPP/Serial)", color = BentoSuccess, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(height = 4.dp))
        Text(
          text = "1. Turn on your scanner and scan the 'Bluetooth SPP Mode' or 'Pairing' barcode in its manual.\n2. Go to the " +
              "'Devices & Modes' tab above and tap 'Search Nearby'.\n3. Tap 'Pair & Connect' next to your scanner when d" +
              "iscovered.\n✓ Benefit: Direct serial communication. Android soft touch keyboard will never be suppressed!",
          color = BentoTextPrimary,
          fontSize = 11.sp,
          lineHeight = 16.sp
        )
      }
    }
  /**
   * Method 2 steps refer to 'BT Settings ↗' and 'Open Android Keyboard Settings ↗', matching the
   * button texts declared in this object.
   */
  internal val `lambda$-886048076`: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top) {
        Text(text = "Method 2: Bluetooth HID Keyboard Wedge (Plug & Play for 95% of scanners)", color = BentoPrimaryDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(height = 4.dp))
        Text(
          text = "1. Tap 'BT Settings ↗' or open Android Settings > Bluetooth.\n2. Pair your barcode scanner (Netum, Eyoyo, Inateck, Ter" +
              "a, Symcode, etc.).\n3. Return to this app. The scanner will automatically beam barcodes into the POS cart" +
              " from anywhere in the app!\n✓ Note: If Android hides the on-screen keyboard, use the 'Open Android Keyboard" +
              " Settings' button below to enable physical + virtual keyboard coexistence.",
          color = BentoTextPrimary,
          fontSize = 11.sp,
          lineHeight = 16.sp
        )
      }
    }
  internal val `lambda$-758858452`: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Icon(imageVector = Icons.Default.BluetoothConnected, contentDescription = null, modifier = Modifier.size(size = 20.dp), tint = BentoPrimaryDark)
          Spacer(modifier = Modifier.width(width = 8.dp))
          Text(text = "How to Search & Connect Hardware Scanners In-App", color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(height = 10.dp))
        // The guide card nests the two method panels by passing the sibling singletons as Surface
        // content, so each panel lambda must be declared before this one; Kotlin object properties
        // initialize in declaration order and a later one would still be null here.
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(size = 10.dp), color = BentoSuccess.copy(alpha = 0.08f), border = BorderStroke(width = 1.dp, color = BentoSuccess.copy(alpha = 0.3f)), content = `lambda$-509487235`)
        Spacer(modifier = Modifier.height(height = 8.dp))
        // Method 2 uses the primary palette while Method 1 uses the success palette, so the in-app
        // SPP route reads as the recommended one; both borders share the same 0.3 alpha.
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(size = 10.dp), color = BentoPrimaryContainer.copy(alpha = 0.5f), border = BorderStroke(width = 1.dp, color = BentoPrimary.copy(alpha = 0.3f)), content = `lambda$-886048076`)
      }
    }
  internal val `lambda$1792924155`: @Composable() RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.Keyboard, contentDescription = null, modifier = Modifier.size(size = 16.dp))
      Spacer(modifier = Modifier.width(width = 8.dp))
      Text(text = "Open Android Keyboard Settings ↗", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
  /**
   * Static brand quick-start card; every entry renders as the same surface, so adding a brand only
   * needs another Triple.
   */
  internal val `lambda$2140985716`: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) {
        Text(text = "POPULAR MARKET BRANDS QUICK-START", color = BentoPrimaryDark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(modifier = Modifier.height(height = 10.dp))
        // Each Triple is (name, description, delimiter) and is destructured in that order below;
        // swapping fields shows the delimiter as the heading with no error, since all three are
        // strings.
        listOf(
          Triple("Netum & Eyoyo (C750 / NT-1228 / EY-015)", "Supports both HID and SPP mode. For zero keyboard hiding, scan the 'Bluetooth SPP Mode' barcode from the quick-start sheet, then tap 'Connect SPP' in the Devices tab.", "Default Delimiter: CR+LF (Enter)"),
          Triple("Tera & Inateck (HW0002 / BCST-70)", "Hold trigger for 8-10 seconds to enter Bluetooth pairing. Connect under Android Bluetooth settings. Works instantly in HID mode across all screens.", "Default Delimiter: Enter"),
          Triple("Zebra & Honeywell (CS4070 / CS60 / Voyager)", "Scan the 'Bluetooth HID Keyboard' barcode from the Zebra manual. For enterprise batch scanning, standard Enter key suffix works seamlessly.", "Supports HID & SPP")
          ).forEach(action = { (name, desc, delimiter) ->
          Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = RoundedCornerShape(size = 10.dp), color = BentoSurfaceVariant) {
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top) {
              Text(text = name, color = BentoTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
              Spacer(modifier = Modifier.height(height = 2.dp))
              Text(text = desc, color = BentoTextSecondary, fontSize = 10.sp, lineHeight = 14.sp)
              Spacer(modifier = Modifier.height(height = 4.dp))
              // The third field is shown after a bullet, so an empty third value would still
              // render a lone bullet.
              Text(text = "• " + delimiter, color = BentoPrimaryDark, fontSize = 9.sp, fontWeight = FontWeight.SemiBold)
            }
          }
        })
      }
    }
  internal val `lambda$1584746733`: @Composable() RowScope.() -> Unit =
    { Text(text = "Done / Close", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
}
