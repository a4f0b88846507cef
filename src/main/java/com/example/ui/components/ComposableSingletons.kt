/*
 * Holds ready-made Compose content lambdas (icons, labels, placeholders, badges, button rows and
 * help cards) for the app's modals, dialogs, license screens, camera capture and top bar. They are
 * grouped into objects named after the screen they serve, and two of those objects sit inside
 * ComposableSingletons. Each property is a lambda assigned once, when its object is first touched,
 * so every read returns the same instance. None takes parameters. Each reads only constants, theme
 * colour constants, the current MaterialTheme and sibling properties of its own object. The
 * receiver type of each lambda (plain, RowScope or LazyItemScope) fixes which kind of slot it can
 * be passed to. Look-alike copies in different objects are distinct values, so editing one leaves
 * the others as they are.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.VpnKey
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoAccent
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSuccessDark
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextMuted
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import com.example.ui.theme.TapPosTealDark

/**
 * Static composable lambdas used by the barcode label generator modal.
 */
internal object BarcodeLabelGeneratorModalSingletons {
    /**
     * Close glyph for the modal header. The lambda draws no text, so the description "Close" is
     * the only accessible label it supplies. printerPanelCloseIcon further down has the same body
     * but is a separate instance.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary,
        )
    }

    /**
     * Hint for the catalog search field naming two search keys, name and category. It is fixed
     * text and does not follow whatever the search code actually matches against.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search catalog items by name or category...")
    }

    /**
     * 16.dp search glyph with a null description, so accessibility services treat it as decorative
     * and rely on the field's own label or placeholder.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * The form labels from here to barcodeLabel carry only text, with no size or colour, so they
     * inherit the style the enclosing field applies to its label slot.
     */
    internal val productNameLabel: @Composable () -> Unit = {
        Text(text = "Product / Item Name")
    }

    internal val priceLabel: @Composable () -> Unit = {
        Text(text = "Retail Price / MRP")
    }

    /**
     * Names two barcode symbologies, but it is plain text and checks nothing about the format of
     * the string the user enters.
     */
    internal val barcodeLabel: @Composable () -> Unit = {
        Text(text = "Barcode String (EAN-13 / Code-128)")
    }

    /**
     * Button row with a 16.dp Refresh glyph, a 4.dp gap and 11.sp bold text. The RowScope receiver
     * matches row-shaped button content slots. The body calls no RowScope member, so the receiver
     * only decides where the lambda can be passed. No colours are set, so the icon and text take
     * the button's content colour.
     */
    internal val autoBarcodeButtonContent: @Composable RowScope.() -> Unit = {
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
     * The chip labels from here to batchChipLabel share one 10.sp style with no colour. Each is
     * its own lambda, so restyling them all means editing every one.
     */
    internal val storeNameChipLabel: @Composable () -> Unit = {
        Text(text = "Store Name",
            fontSize = 10.sp)
    }

    internal val itemNameChipLabel: @Composable () -> Unit = {
        Text(text = "Item Name",
            fontSize = 10.sp)
    }

    internal val priceTagChipLabel: @Composable () -> Unit = {
        Text(text = "Price Tag",
            fontSize = 10.sp)
    }

    internal val barcodeDigitsChipLabel: @Composable () -> Unit = {
        Text(text = "Barcode Digits",
            fontSize = 10.sp)
    }

    internal val expiryDateChipLabel: @Composable () -> Unit = {
        Text(text = "Expiry Date",
            fontSize = 10.sp)
    }

    internal val batchChipLabel: @Composable () -> Unit = {
        Text(text = "Batch #",
            fontSize = 10.sp)
    }

    /**
     * The tint and text both use BentoTextPrimary, so the icon and label keep the same color. If
     * one is changed alone, they drift apart.
     */
    internal val pngButtonContent: @Composable RowScope.() -> Unit = {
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
     * Same body as closeIcon at the top of this object, kept as a separate value for the printer
     * panel. Editing one does not change the other.
     */
    internal val printerPanelCloseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary,
        )
    }

    /**
     * Scan and Pair New use the same 12.dp icon, 4.dp gap and 10.sp bold text, so their contents
     * measure the same height. Only the glyph and the colour differ between them.
     */
    internal val scanPrintersButtonContent: @Composable RowScope.() -> Unit = {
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
    internal val pairNewButtonContent: @Composable RowScope.() -> Unit = {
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

    /**
     * Unlike Scan and Pair New, this row sets no tint or text colour, so it follows the hosting
     * button's content colour. It also steps up to a 14.dp icon and 11.sp text.
     */
    internal val openBluetoothSettingsButtonContent: @Composable RowScope.() -> Unit = {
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
     * White 9.sp badge text with 4.dp by 1.dp padding. It sets no background, so it is legible
     * only inside a coloured container the caller supplies.
     */
    internal val activeBadge: @Composable () -> Unit = {
        Text(text = "ACTIVE",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold)
    }

    /**
     * The sample address in the label shows six two-digit hex groups joined by colons. The label
     * only hints at that shape and validates nothing.
     */
    internal val printerMacLabel: @Composable () -> Unit = {
        Text(text = "Bluetooth MAC (e.g. 00:11:22:33:44:55)")
    }

    /**
     * The text marks the name as optional. Whether a blank name is accepted is decided by whatever
     * saves the printer, not by this label.
     */
    internal val printerNameLabel: @Composable () -> Unit = {
        Text(text = "Printer Display Name (optional)")
    }

    /**
     * Text-only button content. The ampersand renders literally because Text applies no markup to
     * a plain string.
     */
    internal val savePrinterButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Save & Use This Printer",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold)
    }
}

/*
 * Shared composable lambdas used by the barcode scanner modal:
 * the close icon, button labels, the manual input placeholder
 * and the supported formats help panel.
 */
internal object BarcodeScannerModalSingletons {

    /**
     * Matches the label generator's closeIcon in look but is a distinct instance. The two objects
     * share no lambdas.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary
        )
    }

    /**
     * Bold 12.sp text with no colour, so the hosting button's content colour applies.
     */
    internal val grantCameraButtonContent: @Composable RowScope.() -> Unit = {
        Text("Grant Camera Access", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The sample "123*2, 456*3" shows two entries, each a code followed by "*" and a quantity,
     * separated by a comma. That matches the multiplier and bulk-list rules listed in
     * supportedFormatsHelp. The label itself parses nothing.
     */
    internal val manualEntryLabel: @Composable () -> Unit = {
        Text("Enter / paste barcode or bulk QR (e.g. 123*2, 456*3)", fontSize = 11.sp)
    }

    /**
     * White bold text assumes a filled, coloured button behind it. On a light container the label
     * would not show.
     */
    internal val addButtonContent: @Composable RowScope.() -> Unit = {
        Text("Add", color = Color.White, fontWeight = FontWeight.Bold)
    }

    /**
     * Help card listing the accepted scan input formats, laid out top-start in a Column with 12.dp
     * padding. The caller supplies any container around it.
     */
    internal val supportedFormatsHelp: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Starts from the theme's labelSmall style and overrides colour, weight and letter
            // spacing, so font size and the remaining style values still come from the theme.
            Text(
                text = "SUPPORTED SCAN & BULK QR FORMATS",
                color = BentoPrimaryDark,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Four bullet lines joined with + and split by newline characters. They describe
            // formats in words only and are not derived from any parsing code, so they stay
            // accurate only if edited alongside it. A 16.sp line height on 11.sp text leaves room
            // between wrapped lines.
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

/**
 * Singleton composable lambdas used by the hardware scanner modal.
 */
internal object HardwareScannerModalSingletons {
  internal val closeIcon: @Composable() () -> Unit =
    { Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary) }
  /**
   * 18.dp Refresh glyph tinted BentoPrimary. refreshPairedIcon further down has the same shape in
   * BentoPrimaryDark, so the two refresh controls differ only in tint.
   */
  internal val refreshIcon: @Composable() () -> Unit =
    { Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.size(size = 18.dp), tint = BentoPrimary) }
  /**
   * Draws nothing. Passing it fills a slot that requires content while leaving that area blank.
   */
  internal val emptyTabDivider: @Composable() () -> Unit =
    { }
  /**
   * The trailing arrow is part of the text string, not a separate icon.
   */
  internal val btSettingsButtonContent: @Composable() RowScope.() -> Unit =
    { Text(text = "BT Settings ↗", color = BentoTextPrimary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold) }
  /**
   * Progress row with a 16.dp spinner, 2.dp stroke, a 10.dp gap and an 11.sp status line.
   * CircularProgressIndicator is called with no progress value, so it spins indefinitely for as
   * long as this row stays in the composition.
   */
  internal val searchingProgressRow: @Composable() () -> Unit =
    {
      Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = BentoPrimary, strokeWidth = 2.dp)
        // The fully qualified Spacer is the same function as the imported Spacer used elsewhere.
        // The qualification changes nothing.
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(10.dp))
        // The brand names in this status line are fixed text. They do not reflect which devices a
        // discovery run actually finds.
        Text(text = "Scanning Bluetooth spectrum for scanners (Netum, Eyoyo, Inateck, Zebra, Tera)...", color = BentoTextSecondary, fontSize = 11.sp)
      }
    }
  /**
   * Badge for a discovered device: 8.sp text with 4.dp by 1.dp padding. savedScannerBadge shows
   * the same word at 9.sp with 6.dp by 2.dp padding, so badges in the two lists differ in size.
   */
  internal val nearbyScannerBadge: @Composable() () -> Unit =
    {
      Text(modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp), text = "Scanner", color = BentoPrimaryDark, fontSize = 8.sp, fontWeight = FontWeight.Bold)
    }
  internal val pairAndConnectButtonContent: @Composable() RowScope.() -> Unit =
    { Text(text = "Pair & Connect", fontSize = 9.sp, fontWeight = FontWeight.Bold) }
  internal val refreshPairedIcon: @Composable() () -> Unit =
    { Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.size(size = 18.dp), tint = BentoPrimaryDark) }
  /**
   * Empty state for the paired list, centred horizontally inside 16.dp padding: a 24.dp Bluetooth
   * glyph, a 6.dp gap, a bold line and a muted hint. The hint refers to a "Search Nearby" action
   * by name, so that wording must stay in step with the actual control label.
   */
  internal val noPairedDevicesContent: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(imageVector = Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(size = 24.dp), tint = BentoTextSecondary)
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(height = 6.dp))
        Text(text = "No paired Bluetooth devices found", color = BentoTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text(text = "Tap 'Search Nearby' above or pair in Android Bluetooth Settings.", color = BentoTextSecondary, fontSize = 10.sp)
      }
    }
  internal val savedScannerBadge: @Composable() () -> Unit =
    {
      Text(modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), text = "Scanner", color = BentoPrimaryDark, fontSize = 9.sp, fontWeight = FontWeight.Bold)
    }
  /**
   * Text in BentoError at normal weight, unlike the bold Connect SPP label, so this action is
   * marked out by colour alone.
   */
  internal val disconnectButtonContent: @Composable() RowScope.() -> Unit =
    { Text(text = "Disconnect", color = BentoError, fontSize = 10.sp) }
  internal val connectSppButtonContent: @Composable() RowScope.() -> Unit =
    { Text(text = "Connect SPP", fontSize = 10.sp, fontWeight = FontWeight.Bold) }
  /**
   * Placeholder in Color.Gray, a fixed colour rather than one of the Bento theme colours, so it
   * does not change with them.
   */
  internal val mockBarcodePlaceholder: @Composable() () -> Unit =
    { Text(text = "Enter mock barcode", color = Color.Gray, fontSize = 11.sp) }
  /**
   * Row content with a 16.dp PlayArrow glyph, a 4.dp gap and 11.sp text. Colours are left to the
   * hosting button.
   */
  internal val simulateButtonContent: @Composable() RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(size = 16.dp))
      Spacer(modifier = Modifier.width(width = 4.dp))
      Text(text = "Simulate", fontSize = 11.sp)
    }
  /**
   * First guide panel, headed in BentoSuccess to match the green fill and border of the Surface
   * that connectionGuideCard wraps it in. The numbered steps are string pieces joined with +, and
   * the cuts that fall inside words vanish once the pieces are joined.
   */
  internal val sppMethodGuide: @Composable() () -> Unit =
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
   * Second guide panel, headed in BentoPrimaryDark to match the primary-tinted Surface that holds
   * it. Its steps quote "BT Settings ↗" and "Open Android Keyboard Settings", so they must keep
   * matching the labels drawn by btSettingsButtonContent and keyboardSettingsButtonContent.
   */
  internal val hidMethodGuide: @Composable() () -> Unit =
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
  /**
   * Shows both guides. A header row holds a 20.dp icon and a 13.sp title, followed by each panel
   * in a full-width Surface with 10.dp corners, a translucent fill and a 1.dp border at 0.3 alpha.
   * sppMethodGuide and hidMethodGuide are read only when this lambda runs, after the object has
   * set every property, so their declaration order does not affect this card.
   */
  internal val connectionGuideCard: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Icon(imageVector = Icons.Default.BluetoothConnected, contentDescription = null, modifier = Modifier.size(size = 20.dp), tint = BentoPrimaryDark)
          Spacer(modifier = Modifier.width(width = 8.dp))
          Text(text = "How to Search & Connect Hardware Scanners In-App", color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(height = 10.dp))
        // A fill at 0.08 alpha keeps the green panel faint, while the 0.3 alpha border gives the
        // stronger outline.
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(size = 10.dp), color = BentoSuccess.copy(alpha = 0.08f), border = BorderStroke(width = 1.dp, color = BentoSuccess.copy(alpha = 0.3f)), content = sppMethodGuide)
        Spacer(modifier = Modifier.height(height = 8.dp))
        // The fill here is BentoPrimaryContainer at 0.5 alpha but the border is BentoPrimary, so
        // the fill and outline come from two different theme colours.
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(size = 10.dp), color = BentoPrimaryContainer.copy(alpha = 0.5f), border = BorderStroke(width = 1.dp, color = BentoPrimary.copy(alpha = 0.3f)), content = hidMethodGuide)
      }
    }
  /**
   * Keyboard glyph at 16.dp, an 8.dp gap and bold 11.sp text. StoreSettingsModalSingletons has a
   * look-alike with a 6.dp gap, and the two are separate values.
   */
  internal val keyboardSettingsButtonContent: @Composable() RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.Keyboard, contentDescription = null, modifier = Modifier.size(size = 16.dp))
      Spacer(modifier = Modifier.width(width = 8.dp))
      Text(text = "Open Android Keyboard Settings ↗", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
  /**
   * A labelSmall heading, then one full-width Surface per entry in a three-item list of Triples.
   * Each Triple is destructured as (name, desc, delimiter) and drawn as a bold 11.sp title, a
   * 10.sp description and a 9.sp bullet line. Adding a Triple adds one card. The list is created
   * inside the body, so it is rebuilt every time the lambda runs.
   */
  internal val brandQuickStartCard: @Composable() () -> Unit =
    {
      Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) {
        Text(text = "POPULAR MARKET BRANDS QUICK-START", color = BentoPrimaryDark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(modifier = Modifier.height(height = 10.dp))
        // Field order inside each Triple matters. The first becomes the title, the second the
        // description and the third the bullet line, so swapping fields swaps what each Text
        // shows.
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
              // The bullet is prepended here, so the list entries hold the delimiter text without
              // it. For example, the third field "Supports HID & SPP" renders as "• Supports HID &
              // SPP".
              Text(text = "• " + delimiter, color = BentoPrimaryDark, fontSize = 9.sp, fontWeight = FontWeight.SemiBold)
            }
          }
        })
      }
    }
  /**
   * The largest label in this object, at 13.sp bold. Colour is left to the hosting button.
   */
  internal val doneButtonContent: @Composable() RowScope.() -> Unit =
    { Text(text = "Done / Close", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
}

/**
 * Silences naming inspections for the backtick names in this object, which do not follow the usual
 * property naming style.
 */
@Suppress("PropertyName", "PrivatePropertyName")
internal object `ComposableSingletons$LicenseScreensKt` {
    /**
     * The names in this object are numeric identifiers that say nothing about role, so find a slot
     * by the text and icons it draws. This one is an info row: a 20.dp Security glyph in
     * BentoSuccess, a 10.dp gap from spacedBy, and an 11.sp muted message with a 15.sp line
     * height.
     */
    internal val `lambda$-1737940499`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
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
     * Label for one key field. lambda$1260975584 further down draws "License Key", a different
     * label for another field.
     */
    internal val `lambda$55917436`: @Composable () -> Unit = {
        Text("Enter License Key")
    }

    /**
     * Format hint text. lambda$1807368225 draws the same string but is a separate instance, so the
     * two can drift apart if only one is edited.
     */
    internal val `lambda$788092891`: @Composable () -> Unit = {
        Text("RPOS-XXXX-XXXX")
    }

    /**
     * Row content with a 16.dp Key icon, an 8.dp gap and SemiBold text. Icon and text are both
     * BentoTextPrimary, so they share one colour.
     */
    internal val `lambda$-1751801162`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, null, modifier = Modifier.size(16.dp), tint = BentoTextPrimary)
        Spacer(modifier = Modifier.width(8.dp))
        Text("I Have a License Key", color = BentoTextPrimary, fontWeight = FontWeight.SemiBold)
    }

    /**
     * Icon alone with no description or modifier, so it takes the default icon size with a
     * BentoPrimary tint.
     */
    internal val `lambda$1520268346`: @Composable () -> Unit = {
        Icon(Icons.Default.VpnKey, null, tint = BentoPrimary)
    }

    internal val `lambda$1260975584`: @Composable () -> Unit = {
        Text("License Key")
    }

    internal val `lambda$1807368225`: @Composable () -> Unit = {
        Text("RPOS-XXXX-XXXX")
    }

    /**
     * Shopping-cart icon in BentoSuccess with text in BentoTextPrimary. lambda$-880881937 follows
     * the same 16.dp, 6.dp, 11.sp layout with a BentoAccent icon, so the two read as a matched
     * pair.
     */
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

    /**
     * Bold text with no colour, taking the hosting button's content colour.
     */
    internal val `lambda$338859002`: @Composable RowScope.() -> Unit = {
        Text("Continue with Free Trial", fontWeight = FontWeight.Bold)
    }

    /**
     * Icon and text are both BentoPrimary, with the text at 12.sp, one step above the 11.sp labels
     * beside it.
     */
    internal val `lambda$-333176520`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, null, modifier = Modifier.size(16.dp), tint = BentoPrimary)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Activate License Now", color = BentoPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * 18.dp Close icon with the description "Close". lambda$-207176773 is an identical copy held
     * as a separate value.
     */
    internal val `lambda$-1059939971`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", modifier = Modifier.size(18.dp), tint = BentoTextSecondary)
    }

    /**
     * The arrow is part of the string, not a separate icon.
     */
    internal val `lambda$1080610041`: @Composable RowScope.() -> Unit = {
        Text("Buy License Key ↗", color = BentoPrimary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$-298397709`: @Composable RowScope.() -> Unit = {
        Text("Done", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-207176773`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", modifier = Modifier.size(18.dp), tint = BentoTextSecondary)
    }

    internal val `lambda$2078170914`: @Composable RowScope.() -> Unit = {
        Text("Manage Devices ↗", color = BentoTextSecondary, fontSize = 11.sp)
    }

    /**
     * Install, retry and download rows each pair an 18.dp or 16.dp icon with an 8.dp gap and bold
     * text. All three leave colour to the hosting button.
     */
    internal val `lambda$-618784218`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Install Update Now", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-1455579161`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Retry In-App Download", fontWeight = FontWeight.Bold)
    }

    /**
     * Muted 12.sp text with no icon, giving this choice less weight than the bold update actions
     * around it.
     */
    internal val `lambda$-123096257`: @Composable RowScope.() -> Unit = {
        Text("Remind Me Later", color = BentoTextMuted, fontSize = 12.sp)
    }

    /**
     * Icon and text both use BentoTextSecondary at Medium weight, softer than the bold install and
     * download rows.
     */
    internal val `lambda$-1562720539`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.OpenInBrowser, null, modifier = Modifier.size(16.dp), tint = BentoTextSecondary)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Download via Browser", color = BentoTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }

    /**
     * Message block inside 16.dp padding: a 13.sp title in BentoSuccessDark, a 4.dp gap and a
     * 12.sp body. The body's promise that data is kept is fixed text and checks nothing.
     */
    internal val `lambda$358390363`: @Composable () -> Unit = {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Package Download Complete!", color = BentoSuccessDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                "Click 'Install Update' below to apply the new version. Your inventory data, products, and sales records will be preserved safely.",
                color = BentoTextPrimary,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
    }

    internal val `lambda$2002593192`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CloudDownload, null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Download & Install Update", fontWeight = FontWeight.Bold)
    }
}

/**
 * Slots for the return dialog: a close glyph, two quantity stepper glyphs and a cancel label.
 */
internal object ProcessReturnDialogSingletons {
    /**
     * Positional arguments: the second is the description "Close" and the third is the tint.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", tint = BentoTextSecondary)
    }

    /**
     * 16.dp Remove glyph described as "Decrease". The lambda draws no text, so that description is
     * the only label it gives accessibility services. increaseIcon mirrors it with Add.
     */
    internal val decreaseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Remove,
            contentDescription = "Decrease",
            modifier = Modifier.size(16.dp))
    }

    internal val increaseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Increase",
            modifier = Modifier.size(16.dp))
    }

    /**
     * SemiBold text with BentoTextPrimary set here, so it does not take the button's content
     * colour.
     */
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel",
            color = BentoTextPrimary,
            fontWeight = FontWeight.SemiBold)
    }
}

internal object ProductBarcodeScannerModalSingletons {
    /**
     * 20.dp Close glyph, set explicitly rather than left at the default icon size.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = BentoTextSecondary)
    }

    /**
     * 12.sp text with no colour or weight, so the hosting button decides both.
     */
    internal val grantPermissionButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Grant Permission",
            fontSize = 12.sp)
    }

    /**
     * BentoTextMuted is set so the placeholder reads as a hint rather than entered text.
     */
    internal val manualBarcodePlaceholder: @Composable () -> Unit = {
        Text(
            "Type barcode manually...",
            color = BentoTextMuted,
            fontSize = 12.sp)
    }

    /**
     * Apply is bold and takes the hosting button's colour. cancelButtonContent below fixes
     * BentoTextSecondary at SemiBold, so Apply carries more weight.
     */
    internal val applyButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Apply",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold)
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel",
            color = BentoTextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold)
    }
}

// Shared, non-capturing content slots used by the store settings modal.
object StoreSettingsModalSingletons {
    /**
     * The object is public but each member is internal, so code outside the module can name the
     * object yet cannot read any of its slots.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary,
        )
    }
    /**
     * Draws nothing. Passing it fills a slot that requires content while leaving it blank.
     */
    internal val emptyPlaceholder: @Composable () -> Unit = {
    }
    /**
     * The LazyItemScope receiver matches the content parameter of a lazy list item call, so this
     * can be passed straight to one. The body uses no scope member.
     */
    internal val currencyHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Select Currency & Symbol:",
            color = BentoTextPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val currencySymbolPlaceholder: @Composable () -> Unit = {
        Text(text = "e.g. ৳, ₦, kr, CHF")
    }
    /**
     * The field labels from here to receiptFooterLabel carry only text, so size and colour come
     * from the field they label.
     */
    internal val storeNameLabel: @Composable () -> Unit = {
        Text(text = "Store / Business Name")
    }
    internal val storeAddressLabel: @Composable () -> Unit = {
        Text(text = "Store Address")
    }
    internal val storePhoneLabel: @Composable () -> Unit = {
        Text(text = "Store Phone")
    }
    internal val taxRateLabel: @Composable () -> Unit = {
        Text(text = "Tax Rate (%)")
    }
    internal val taxIdLabel: @Composable () -> Unit = {
        Text(text = "Tax / VAT ID Number")
    }
    internal val receiptFooterLabel: @Composable () -> Unit = {
        Text(text = "Receipt Footer Message")
    }
    /**
     * Replace, Remove and Choose rows share a 16.dp icon, a 6.dp gap and 11.sp bold text. Only
     * Remove sets its own colours.
     */
    internal val replaceQrButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Upload,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Replace QR",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Icon tint and text colour both use BentoError, so the destructive action reads differently
     * from the neutral Replace and Choose actions that use default content colours.
     */
    internal val removeQrButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = BentoError,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Remove QR",
            color = BentoError,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val chooseQrButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PhotoLibrary,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Choose from Gallery / Files",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The payment ID label and its placeholder show sample values in a name@handle shape. Neither
     * validates what is typed.
     */
    internal val upiIdLabel: @Composable () -> Unit = {
        Text(text = "Merchant UPI ID / VPA")
    }
    internal val upiIdPlaceholder: @Composable () -> Unit = {
        Text(text = "e.g. storename@okaxis, merchant@upi")
    }
    internal val merchantNameLabel: @Composable () -> Unit = {
        Text(text = "Merchant / Payee Name")
    }
    internal val merchantNamePlaceholder: @Composable () -> Unit = {
        Text(text = "e.g. Central Supermarket")
    }
    /**
     * Refresh glyph with a description, since it carries no text of its own. It is tinted
     * BentoPrimaryDark and left at the default icon size.
     */
    internal val refreshUsbIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
            tint = BentoPrimaryDark,
        )
    }
    /**
     * No colours are set, so the 14.dp icon and text follow the button's content colour, with a
     * 4.dp gap between them.
     */
    internal val grantBluetoothButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Grant Bluetooth Permission",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Text only, in BentoError at 10.sp bold.
     */
    internal val clearPrinterButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear",
            color = BentoError,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Look-alike of the label generator's Scan row, but with a 3.dp gap instead of 4.dp. The two
     * are separate values, so a change to one is not mirrored in the other.
     */
    internal val scanPrintersButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = BentoTextPrimary,
        )
        Spacer(modifier = Modifier.width(3.dp))
        Text(
            text = "Scan",
            color = BentoTextPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Uses BentoPrimaryDark and the same 3.dp gap as scanPrintersButtonContent above, so the two
     * adjacent buttons keep matching spacing.
     */
    internal val pairNewButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = BentoPrimaryDark,
        )
        Spacer(modifier = Modifier.width(3.dp))
        Text(
            text = "Pair New",
            color = BentoPrimaryDark,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The wording differs from the label generator's version, which reads "Open Bluetooth
     * Settings". The two are separate values.
     */
    internal val openBluetoothSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Open Android Bluetooth Settings",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val enterMacButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Enter MAC Manually",
            color = BentoTextPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Badge text in BentoSuccessDark with 4.dp by 1.dp padding. selectedBadge below is larger, at
     * 6.dp by 2.dp, and white, so it needs a coloured container behind it.
     */
    internal val thermalBadge: @Composable () -> Unit = {
        Text(
            text = "Thermal",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = BentoSuccessDark,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val selectedBadge: @Composable () -> Unit = {
        Text(
            text = "SELECTED",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Same text as the label generator's printerMacLabel. printerNameLabel below gives a different
     * example from its counterpart there.
     */
    internal val printerMacLabel: @Composable () -> Unit = {
        Text(text = "Bluetooth MAC (e.g. 00:11:22:33:44:55)")
    }
    internal val printerNameLabel: @Composable () -> Unit = {
        Text(text = "Printer Display Name (e.g. Thermal 58mm)")
    }
    internal val setActivePrinterButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Set as Active Printer",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val testPrintButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Test Bench",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val keyboardSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Keyboard,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Open Android Keyboard Settings ↗",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Load and Wipe labels are white bold 12.sp text with no icon. Both depend on a filled,
     * coloured button behind them to be seen.
     */
    internal val loadSampleDataButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Load Sample Data",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val wipeDataButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Wipe All Data",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The icon tint is fixed to white while the text takes the button's content colour, so the two
     * match only when that colour is white.
     */
    internal val changePinButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Key,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Change PIN",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val buyLicenseButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Buy License ↗",
            color = BentoTextPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    /**
     * Icon and text are both BentoError. unbindConfirmButtonContent further down uses white text
     * instead.
     */
    internal val unbindButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = BentoError,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Unbind Device",
            color = BentoError,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The largest button content in this object: an 18.dp Save icon, an 8.dp gap and 14.sp bold
     * text, both fixed to white.
     */
    internal val saveButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Save,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Apply & Save Settings",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Uses the auto-mirrored arrow, which flips in right-to-left layouts so it points toward the
     * start edge. It is 22.dp and white, so it needs a dark surface behind it.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }
    /**
     * Takes the button's default colours, whereas okButtonContent below fixes its text to white.
     */
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
    internal val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK",
            color = Color.White,
        )
    }
    /**
     * Restore success header icon, tinted BentoSuccess at 28.dp. Its content description is null
     * because the title slot next to it carries the message.
     */
    internal val restoreSuccessIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = BentoSuccess,
        )
    }
    /**
     * Title shown beside restoreSuccessIcon, in 15.sp bold.
     */
    internal val restoreSuccessTitle: @Composable () -> Unit = {
        Text(
            text = "Database Restored Successfully!",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The title, body and two button labels from here to the end of the object make up the unbind
     * confirmation. The body states what unbinding does but performs nothing itself.
     */
    internal val unbindConfirmTitle: @Composable () -> Unit = {
        Text(
            text = "Unbind This Device?",
            fontWeight = FontWeight.Bold,
        )
    }
    internal val unbindConfirmText: @Composable () -> Unit = {
        Text(text = "Deactivating this device releases your license seat so it can be activated on another terminal. You will return to evaluation mode.")
    }
    /**
     * White bold text, unlike the BentoError outline variant earlier. This one assumes the confirm
     * button has a filled background.
     */
    internal val unbindConfirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Unbind Device",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Same text as cancelButtonContent above, held as a separate instance.
     */
    internal val unbindCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
}

/**
 * Has no members of its own. A slot is reached as ComposableSingletons, then the group, then the
 * property name.
 */
object ComposableSingletons {
    // Shared, state-free content blocks used by ProductCameraCaptureModal.
    object ProductCameraCaptureModalSingletons {
        /**
         * An outer Box fills the space the button gives it and centres an inner 60.dp circle
         * filled with TapPosTealDark. In a larger button the circle stays at 60.dp. In a smaller
         * one, size is clamped to the incoming constraints, so the disc shrinks to fit.
         */
        private val _shutterButtonContent: @Composable () -> Unit = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(TapPosTealDark, CircleShape)
                )
            }
        }

        /**
         * White flip glyph with a description, because it is the control's only label.
         */
        private val _flipCameraIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.FlipCameraAndroid,
                contentDescription = "Flip Camera",
                tint = androidx.compose.ui.graphics.Color.White
            )
        }

        /**
         * White hint text at 0.9 alpha with its own 12.dp by 6.dp padding. It sets no background,
         * so any backing must come from the caller.
         */
        private val _tapToFocusHint: @Composable () -> Unit = {
            Text(
                text = "Tap screen to focus",
                color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }

        /**
         * Same content as _cameraCloseIcon; the two are separate instances, so changing one leaves
         * the other untouched.
         */
        private val _previewCloseIcon: @Composable () -> Unit = {
            Icon(Icons.Default.Close, "Close", tint = androidx.compose.ui.graphics.Color.White)
        }

        /**
         * The Check icon is fixed to white but the text sets no colour and follows the hosting
         * button. _retakeButtonContent below fixes both icon and text to white.
         */
        private val _usePhotoButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                tint = androidx.compose.ui.graphics.Color.White,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "Use This Photo",
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp
            )
        }

        private val _retakeButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
                tint = androidx.compose.ui.graphics.Color.White,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "Retake",
                color = androidx.compose.ui.graphics.Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp
            )
        }

        /**
         * Camera-screen counterpart of _previewCloseIcon.
         */
        private val _cameraCloseIcon: @Composable () -> Unit = {
            Icon(Icons.Default.Close, "Close", tint = androidx.compose.ui.graphics.Color.White)
        }

        /**
         * White SemiBold 13.sp title with 14.dp by 6.dp padding. It sets no background.
         */
        private val _previewTitle: @Composable () -> Unit = {
            Text(
                text = "Preview Product Photo",
                color = androidx.compose.ui.graphics.Color.White,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
            )
        }

        /**
         * White text at default weight. _grantPermissionButtonContent below is bold and takes the
         * button's colour.
         */
        private val _cancelButtonContent: @Composable RowScope.() -> Unit = {
            Text("Cancel", color = androidx.compose.ui.graphics.Color.White)
        }

        private val _grantPermissionButtonContent: @Composable RowScope.() -> Unit = {
            Text("Grant Permission", fontWeight = FontWeight.Bold)
        }

        /**
         * Each accessor hands back the one instance held in its private property, so every caller
         * gets the same lambda object across recompositions; callers that compare content lambdas
         * by identity see no change and can skip work. Each private property carries its
         * accessor's name with a leading underscore.
         */
        internal val shutterButtonContent: @Composable () -> Unit
            get() = _shutterButtonContent
        internal val tapToFocusHint: @Composable () -> Unit
            get() = _tapToFocusHint
        internal val previewTitle: @Composable () -> Unit
            get() = _previewTitle
        internal val cameraCloseIcon: @Composable () -> Unit
            get() = _cameraCloseIcon
        internal val retakeButtonContent: @Composable RowScope.() -> Unit
            get() = _retakeButtonContent
        internal val usePhotoButtonContent: @Composable RowScope.() -> Unit
            get() = _usePhotoButtonContent
        internal val grantPermissionButtonContent: @Composable RowScope.() -> Unit
            get() = _grantPermissionButtonContent
        internal val cancelButtonContent: @Composable RowScope.() -> Unit
            get() = _cancelButtonContent
        internal val previewCloseIcon: @Composable () -> Unit
            get() = _previewCloseIcon
        internal val flipCameraIcon: @Composable () -> Unit
            get() = _flipCameraIcon
    }

    // Shared composable content for the top bar buttons and the overflow menu entries.
    object TapPosTopBarSingletons {
        /**
         * Icon arguments are positional: image, description, modifier, tint. Dp(21.0f) equals
         * 21.dp. Home and More use 21 while Register and Settings use 20, so the bar icons are not
         * all one size.
         */
        internal val homeIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Home,
                "Home",
                Modifier.size(Dp(21.0f)),
                Color.White
            )
        }

        internal val registerIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.ShoppingCart,
                "Register",
                Modifier.size(Dp(20.0f)),
                Color.White
            )
        }

        internal val settingsIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Settings,
                "Settings",
                Modifier.size(Dp(20.0f)),
                Color.White
            )
        }

        internal val moreIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.MoreVert,
                "More Options",
                Modifier.size(Dp(21.0f)),
                Color.White
            )
        }

        /**
         * Menu entries come as text and icon pairs. Each icon is 18.dp with a null description,
         * because the paired text carries the label. None sets a tint, so icons follow the menu's
         * content colour.
         */
        internal val cashDrawerMenuText: @Composable () -> Unit = {
            Text("Cash Drawer / Shift")
        }

        internal val cashDrawerMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.PointOfSale,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val scannerMenuText: @Composable () -> Unit = {
            Text("Barcode Scanner")
        }

        internal val scannerMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.QrCodeScanner,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val hardwareScannerMenuText: @Composable () -> Unit = {
            Text("Hardware Scanner (BT/USB)")
        }

        internal val hardwareScannerMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Bluetooth,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val heldOrdersMenuText: @Composable () -> Unit = {
            Text("Held Orders (Layaway)")
        }

        internal val heldOrdersMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.PauseCircle,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val printerSetupMenuText: @Composable () -> Unit = {
            Text("Thermal Printer Setup")
        }

        internal val printerSetupMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Print,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val storeConfigMenuText: @Composable () -> Unit = {
            Text("Store Configuration")
        }

        internal val storeConfigMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Storefront,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val aboutMenuText: @Composable () -> Unit = {
            Text("About POS")
        }

        internal val aboutMenuIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Info,
                null,
                Modifier.size(Dp(18.0f))
            )
        }
    }
}
