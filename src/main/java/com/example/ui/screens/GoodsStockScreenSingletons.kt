/*
 * Holds fixed composable lambdas for the goods and stock screens: icons, icon-and-text button
 * rows, field labels and placeholders. Each is a property of one object, so every caller gets the
 * same lambda instance on each recomposition instead of a newly built one. The RowScope-typed
 * values fit row content slots such as button bodies. The plain values fit icon, label and
 * placeholder slots. None takes arguments or reads state, so each draws the same output every
 * time, and changing text, sizes or colors here changes every screen that passes that value in.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoTextMuted
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import com.example.ui.theme.TapPosRed
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark

internal object GoodsStockScreenSingletons {

  /**
   * A white 19.dp icon, so it shows only on a dark or colored surface; labelsIcon below uses the
   * same size and tint.
   */
  val purchaseOrderIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.LocalShipping,
      contentDescription = "Purchase Order",
      modifier = Modifier.size(19.dp),
      tint = Color.White
    )
  }

  val labelsIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Print,
      contentDescription = "Labels",
      modifier = Modifier.size(19.dp),
      tint = Color.White
    )
  }

  /**
   * This is identical to newItemButtonContentCopy. The two are separate values, so a change to
   * the label must be made in both to keep them matching.
   */
  val newItemButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "+ New Item",
      color = Color.White,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val newItemButtonContentCopy: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "+ New Item",
      color = Color.White,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Tinted BentoPrimary at 18.dp, one step smaller than the two white toolbar icons above.
   */
  val editProductIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = "Edit",
      modifier = Modifier.size(18.dp),
      tint = BentoPrimary
    )
  }

  /**
   * The escapes before the word are one surrogate pair followed by a modifier code unit; changing
   * or dropping any single escape breaks the character shown before Tag.
   */
  val tagButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "\uD83C\uDFF7\uFE0F Tag",
      color = BentoTextPrimary,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Uses BentoPrimaryDark text, while tagButtonContent above uses BentoTextPrimary; the 11.sp bold
   * font is the same in both.
   */
  val adjustButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Adjust",
      color = BentoPrimaryDark,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * This matches purchaseOrderCloseIcon except for the tint, so the two close icons differ only in
   * color.
   */
  val editorCloseIcon: @Composable () -> Unit = @Composable {
    // No size is set, so the Icon takes its default Material size; purchaseOrderCloseIcon does the
    // same.
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      tint = BentoTextSecondary
    )
  }

  val cameraButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Neither the icon nor the text sets a color, so both draw in the content color supplied by
    // the container holding this row. The null description makes screen readers announce only the
    // Camera text.
    Icon(
      imageVector = Icons.Default.PhotoCamera,
      contentDescription = null,
      modifier = Modifier.size(15.dp)
    )
    // A fixed 4.dp gap; formCameraButtonContent repeats this layout with a 14.dp icon instead of
    // 15.dp.
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Camera",
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val galleryButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Icon and text both set BentoPrimary explicitly, unlike the camera row, so the container's
    // content color does not change them.
    Icon(
      imageVector = Icons.Default.AddPhotoAlternate,
      contentDescription = null,
      modifier = Modifier.size(15.dp),
      tint = BentoPrimary
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Gallery",
      color = BentoPrimary,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Uses BentoError for both parts, with a smaller 13.dp icon and a 3.dp gap than the camera and
   * gallery rows.
   */
  val removeImageButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = null,
      modifier = Modifier.size(13.dp),
      tint = BentoError
    )
    Spacer(modifier = Modifier.width(3.dp))
    Text(
      text = "Remove",
      color = BentoError,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * The asterisk is display text only, as on the other labels ending in one; nothing in this
   * object checks that a value was entered.
   */
  val productNameLabel: @Composable () -> Unit = @Composable {
    Text(text = "Product Name *")
  }

  val barcodeLabel: @Composable () -> Unit = @Composable {
    Text(text = "Barcode / EAN *")
  }

  /**
   * Carries a description because this lambda draws no text of its own to be announced.
   */
  val scanBarcodeIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.QrCodeScanner,
      contentDescription = "Scan Barcode with Camera",
      tint = BentoPrimary
    )
  }

  /**
   * Uses 12.sp text and a 16.dp icon, larger than the 11.sp camera and gallery rows;
   * scanButtonContent matches these sizes.
   */
  val autoBarcodeButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = BentoPrimaryDark
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Auto",
      color = BentoPrimaryDark,
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val scanButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.QrCodeScanner,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = BentoPrimary
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Scan",
      color = BentoPrimary,
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val skuLabel: @Composable () -> Unit = @Composable {
    Text(text = "SKU Code")
  }

  val productCategoryLabel: @Composable () -> Unit = @Composable {
    Text(text = "Category")
  }

  /**
   * The 0.00 placeholders here and later in the object are separate values; editing one leaves the
   * others unchanged.
   */
  val retailPricePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "0.00")
  }

  val costPricePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "0.00")
  }

  val currentStockLabel: @Composable () -> Unit = @Composable {
    Text(text = "Current Stock *")
  }

  val alertThresholdLabel: @Composable () -> Unit = @Composable {
    Text(text = "Alert Threshold")
  }

  val unitLabel: @Composable () -> Unit = @Composable {
    Text(text = "Unit (pcs/kg)")
  }

  val batchLotLabel: @Composable () -> Unit = @Composable {
    Text(text = "Batch / Lot Number")
  }

  val autoLotButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Auto Lot",
      color = BentoPrimaryDark,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Set to 12.sp, the same as expiryDateLabel, so the two date labels match.
   */
  val mfgDateLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "MFG Date",
      fontSize = 12.sp
    )
  }

  /**
   * Only a hint of the day-first format; no parsing or checking happens here.
   */
  val mfgDatePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "DD/MM/YYYY")
  }

  /**
   * At 10.sp this is the smallest text in the object apart from the 9.sp badges.
   */
  val todayButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Today",
      fontSize = 10.sp
    )
  }

  val expiryDateLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Expiry Date",
      fontSize = 12.sp
    )
  }

  val expiryDatePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "DD/MM/YYYY")
  }

  val clearExpiryLabel: @Composable () -> Unit = @Composable {
    // The padding is applied to the Text itself, so the label's own box grows by 8.dp on each side
    // and 4.dp above and below.
    Text(
      text = "Clear",
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
      color = BentoTextMuted,
      fontSize = 11.sp
    )
  }

  val expiryAlertDaysLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Expiry Alert (Days)",
      fontSize = 12.sp
    )
  }

  /**
   * The 30 is hint text only and is not filled in as a value.
   */
  val expiryAlertDaysPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "30")
  }

  /**
   * Tinted BentoError and given a description because no text accompanies it.
   */
  val deleteProductIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "Delete",
      tint = BentoError
    )
  }

  val editorCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Cancel",
      color = BentoTextPrimary,
      fontWeight = FontWeight.SemiBold
    )
  }

  val addStockButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Neither part sets a color, so both follow the container's content color, as in
    // deductStockButtonContent.
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Add Stock",
      fontWeight = FontWeight.Bold
    )
  }

  val deductStockButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Remove,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Deduct",
      fontWeight = FontWeight.Bold
    )
  }

  val adjustQuantityLabel: @Composable () -> Unit = @Composable {
    Text(text = "Quantity to Adjust")
  }

  val newLotLabel: @Composable () -> Unit = @Composable {
    Text(text = "New Lot #")
  }

  val newExpiryLabel: @Composable () -> Unit = @Composable {
    Text(text = "EXP (DD/MM/YYYY)")
  }

  val newExpiryPlaceholder: @Composable () -> Unit = @Composable {
    // This example must follow the day, month, year order shown in newExpiryLabel. If that label
    // changes, change this text with it.
    Text(text = "31/12/2026")
  }

  /**
   * Same Cancel text as editorCancelButtonContent, but in BentoTextSecondary instead of
   * BentoTextPrimary.
   */
  val adjustCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Cancel",
      color = BentoTextSecondary,
      fontWeight = FontWeight.SemiBold
    )
  }

  /**
   * White text, so it shows only on a filled button with a darker color.
   */
  val confirmUpdateButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Confirm Update",
      color = Color.White,
      fontWeight = FontWeight.Bold
    )
  }

  val formCameraButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.PhotoCamera,
      contentDescription = null,
      modifier = Modifier.size(14.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Camera",
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Uses TapPosTeal instead of BentoPrimary, which along with the 14.dp icon is what sets it apart
   * from galleryButtonContent.
   */
  val formGalleryButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.AddPhotoAlternate,
      contentDescription = null,
      modifier = Modifier.size(14.dp),
      tint = TapPosTeal
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Gallery",
      color = TapPosTeal,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Unlike removeImageButtonContent, this removal label has no icon, only colored text.
   */
  val formRemoveImageButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Remove",
      color = TapPosRed,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * The form labels from here on pass 12.sp, while earlier editor labels such as productNameLabel
   * leave the size to the surrounding text style.
   */
  val goodsNameLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Goods Name *",
      fontSize = 12.sp
    )
  }

  val goodsNamePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "Enter goods / item name")
  }

  val formBarcodeLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Barcode",
      fontSize = 12.sp
    )
  }

  val autoEan13Placeholder: @Composable () -> Unit = @Composable {
    Text(text = "Auto / EAN-13")
  }

  val scanWithLabelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Unlike the other icon rows, this icon keeps a description of Scan, next to text that also
    // says Scan.
    Icon(
      imageVector = Icons.Default.QrCodeScanner,
      contentDescription = "Scan",
      modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Scan",
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val categoryPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "Select or type category")
  }

  val retailPriceLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Retail Price *",
      fontSize = 12.sp
    )
  }

  val formRetailPricePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "0.00")
  }

  val stockQtyLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Stock Qty",
      fontSize = 12.sp
    )
  }

  val stockQtyPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "0")
  }

  val refillAlertLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Refill Alert",
      fontSize = 12.sp
    )
  }

  val refillAlertPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "10")
  }

  val costPriceLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Cost Price (COGS)",
      fontSize = 12.sp
    )
  }

  val formCostPricePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "0.00")
  }

  val memoLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Memo / SKU / Supplier",
      fontSize = 12.sp
    )
  }

  val memoPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "Optional notes or SKU code")
  }

  val deleteButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Delete",
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * At 20.dp this is the largest explicit icon size in the object.
   */
  val scanIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.QrCodeScanner,
      contentDescription = "Scan",
      modifier = Modifier.size(20.dp),
      tint = TapPosTealDark
    )
  }

  /**
   * The New, Labels, CSV and Supplier PO rows all use a 14.dp icon and a 3.dp gap.
   */
  val newButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = null,
      modifier = Modifier.size(14.dp)
    )
    Spacer(modifier = Modifier.width(3.dp))
    Text(
      text = "New",
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val labelsButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Labels and CSV set TapPosTextDark on both parts, while New leaves its colors to the
    // container.
    Icon(
      imageVector = Icons.Default.Print,
      contentDescription = null,
      modifier = Modifier.size(14.dp),
      tint = TapPosTextDark
    )
    Spacer(modifier = Modifier.width(3.dp))
    Text(
      text = "Labels",
      color = TapPosTextDark,
      fontSize = 11.sp
    )
  }

  val csvButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.FileUpload,
      contentDescription = null,
      modifier = Modifier.size(14.dp),
      tint = TapPosTextDark
    )
    Spacer(modifier = Modifier.width(3.dp))
    Text(
      text = "CSV",
      color = TapPosTextDark,
      fontSize = 11.sp
    )
  }

  val supplierPoButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // The same literal color is written for the tint and for the text, so both must be changed
    // together to stay matched.
    Icon(
      imageVector = Icons.Default.LocalShipping,
      contentDescription = null,
      modifier = Modifier.size(14.dp),
      tint = Color(0xFF1E88E5)
    )
    Spacer(modifier = Modifier.width(3.dp))
    Text(
      text = "Supplier PO",
      color = Color(0xFF1E88E5),
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val addNewGoodsButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Add New Goods",
      fontWeight = FontWeight.Bold
    )
  }

  val editingBadge: @Composable () -> Unit = @Composable {
    // softWrap false with maxLines 1 keeps the badge on one line; when space runs short the text
    // is clipped rather than wrapped.
    Text(
      text = "EDITING",
      modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
      color = Color.White,
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold,
      softWrap = false,
      maxLines = 1
    )
  }

  /**
   * This uses the same single-line rules as editingBadge, but with 4.dp horizontal padding instead
   * of 5.dp.
   */
  val inactiveBadge: @Composable () -> Unit = @Composable {
    Text(
      text = "INACTIVE",
      modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
      color = TapPosRed,
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold,
      softWrap = false,
      maxLines = 1
    )
  }

  val adjustStockIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.SwapVert,
      contentDescription = "Adjust",
      modifier = Modifier.size(16.dp),
      tint = TapPosTealDark
    )
  }

  val purchaseOrderCloseIcon: @Composable () -> Unit = @Composable {
    // White tint, so it shows only on a dark or colored surface, unlike editorCloseIcon.
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      tint = Color.White
    )
  }

  /**
   * The padding widens the box around a single glyph. With plusLabel using the same padding, the
   * minus and plus labels take the same size.
   */
  val minusLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "-",
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
      fontSize = 14.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val plusLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "+",
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
      fontSize = 14.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val copyTextButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Plain text with no icon and normal weight, unlike the bold share button below.
    Text(
      text = "Copy Text",
      color = TapPosTextDark,
      fontSize = 11.sp
    )
  }

  val shareWhatsAppButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // The null description leaves only the label for screen readers.
    Icon(
      imageVector = Icons.Default.Share,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    // A 6.dp gap, wider than the 3.dp or 4.dp used in every other icon row here.
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "Share via WhatsApp \u2192",
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold
    )
  }
}
