/*
 * Holds the checkout screen's fixed Compose pieces (button bodies, icons, field labels and a few
 * small rows) as vals of one internal object. Each is built once, when the object is first used,
 * and the same lambda instance is returned on every read. Lambdas typed RowScope.() -> Unit can
 * only be called inside a RowScope, which matches row-shaped slots such as the Material3 Button
 * content parameter. Plain () -> Unit lambdas fit label, placeholder and icon slots. None of them
 * takes parameters or reads state, so all text, sizes and colors are fixed; the named colors come
 * from the wildcard theme import.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.*

internal object CheckoutScreenSingletons {

    // The icon has a null contentDescription because the "View" text next to it carries the
    // meaning. Without a tint, the icon uses the enclosing content color, as the Text does.
    val printViewButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null,
            modifier = Modifier.size(12.dp)
        )
        Spacer(Modifier.width(2.dp))
        Text(text = "View", fontSize = 9.sp, fontWeight = FontWeight.Bold)
    }

    // Draws the same as compactEmptyCartScanButtonContent, but they are separate lambdas, so
    // editing one leaves the other unchanged.
    val scanQrButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(3.dp))
        Text(text = "Scan", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // The 3.dp spacer and 15.dp icon match holdButtonContent, so the two buttons line up when
    // shown side by side.
    val voucherButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.CardGiftcard, contentDescription = null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(3.dp))
        Text(text = "Voucher", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // PauseCircle here differs from the plain Pause glyph that heldOrdersBadge uses.
    val holdButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.PauseCircle, contentDescription = null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(3.dp))
        Text(text = "Hold", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // Text only, at normal weight, so it takes its color from whatever contains it.
    val showAllGoodsButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Show All Goods", fontSize = 11.sp)
    }

    // Identical to printViewButtonContent: a 12.dp icon, a 2.dp gap and 9.sp bold "View".
    val printViewButtonContentB: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null,
            modifier = Modifier.size(12.dp)
        )
        Spacer(Modifier.width(2.dp))
        Text(text = "View", fontSize = 9.sp, fontWeight = FontWeight.Bold)
    }

    // Uses 11.sp text, while emptyCartScanButtonContent uses 12.sp with an otherwise equal layout.
    val compactEmptyCartScanButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(3.dp))
        Text(text = "Scan", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // Both icon and text are tinted TapPosTealDark, so this content keeps that color whatever
    // content color its container provides.
    val ticketButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Receipt, contentDescription = null, modifier = Modifier.size(14.dp), tint = TapPosTealDark)
        Spacer(Modifier.width(3.dp))
        Text(text = "Ticket", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = TapPosTealDark)
    }

    // Fixed white text overrides the content color, so it stays white on any container background.
    val paymentLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Payment",
            fontWeight = FontWeight.ExtraBold,
            fontSize = 12.sp,
            color = Color.White
        )
    }

    // Has a "Close" description because no text accompanies the icon. It has no size modifier, so
    // Icon's default size applies.
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.White
        )
    }

    // Differs from the other Scan contents only in its 12.sp font size.
    val emptyCartScanButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(3.dp))
        Text(text = "Scan", fontWeight = FontWeight.Bold, fontSize = 12.sp)
    }

    // No color is set, so it follows the container's content color.
    val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text("Done", fontWeight = FontWeight.Bold)
    }

    // Colored TapPosTextDark, unlike the Bento-colored Cancel variants further down.
    val cancelTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = TapPosTextDark)
    }

    // Bold text with no color, so the container decides the color.
    val clearAllButtonContent: @Composable RowScope.() -> Unit = {
        Text("Clear All", fontWeight = FontWeight.Bold)
    }

    // Label for a reference field. The example names in it are only a hint to the user.
    val referenceFieldLabel: @Composable () -> Unit = {
        Text("Reference (e.g. Table 4, John)")
    }

    // Drawn the same as cancelQuantityButtonContent and cancelDiscountButtonContent. They are kept
    // as separate instances, so a style change must be made in each.
    val cancelHoldButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BentoTextPrimary, fontWeight = FontWeight.SemiBold)
    }

    // Fixed white, so it does not follow the enclosing button's content color.
    val holdTicketButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Hold Ticket", fontWeight = FontWeight.Bold, color = Color.White)
    }

    // A () -> Unit lambda for an icon-like slot. It fixes the layout size at 28.dp regardless of
    // the icon size.
    val heldOrdersBadge: @Composable () -> Unit = {
        Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
            // The 15.dp icon centered in the 28.dp box leaves 6.5.dp on each side: (28 - 15) / 2.
            // The description gives screen readers a label, since no text is shown.
            Icon(imageVector = Icons.Default.Pause, contentDescription = "Held Orders", tint = TapPosOrange, modifier = Modifier.size(15.dp))
        }
    }

    // A larger variant, with an 18.dp icon, a 6.dp gap and 14.sp text, compared with the 15-16.dp
    // icons used above.
    val goodsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ShoppingCart, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Goods", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    // Icon-only content, so it carries its own "Scan" description. The TapPosTeal tint overrides
    // the container color.
    val scanOutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.QrCodeScanner, contentDescription = "Scan", modifier = Modifier.size(22.dp), tint = TapPosTeal)
    }

    // maxLines = 1 keeps the label on one row. If the button is too narrow, the text is cut off
    // rather than wrapping below the icon.
    val giftVoucherButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CardGiftcard, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Gift Voucher", fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }

    // Red TapPosRed tint and a "Remove" description, because no text is shown.
    val removeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "Remove", modifier = Modifier.size(16.dp), tint = TapPosRed)
    }

    // Icon stacked above its label, both white. The column is not given a size, so it takes its
    // size from the slot it is placed in.
    val returnColumn: @Composable () -> Unit = {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // Given a description even though "Return" text follows, so screen readers may read
            // the word twice.
            Icon(Icons.Default.Replay, contentDescription = "Return", tint = Color.White, modifier = Modifier.size(20.dp))
            // 11.sp bold white, matching the Delete column.
            Text("Return", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
    }

    // Same layout as returnColumn, with a Delete icon and label.
    val deleteColumn: @Composable () -> Unit = {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // Same white tint and 20.dp size as the Return icon.
            Icon(Icons.Default.Delete, contentDescription = "Delete", tint = Color.White, modifier = Modifier.size(20.dp))
            // Kept identical in style to the Return label.
            Text("Delete", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
    }

    // The padding sits inside the text's own modifier, so it adds 6.dp left and right and 2.dp
    // above and below around the 8.sp text.
    val expiredLabel: @Composable () -> Unit = {
        Text(
            text = "⚠️ Expired",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = BentoError,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 8.sp
        )
    }

    // The check icon uses BentoTextSecondary and the text uses BentoTextPrimary, so the icon is
    // styled separately from the label.
    val managerOverrideButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = BentoTextSecondary)
        Spacer(Modifier.width(8.dp))
        Text("Manager Override (Regular Price)", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = BentoTextPrimary)
    }

    // The icon has no tint and follows the container's content color, while the text is forced to
    // white. The two can differ if the container's content color is not white.
    val cancelDoNotSellButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = "Cancel — Do Not Sell", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Color.White)
    }

    // Icon-only, tinted BentoPrimary, with "Change" as its description.
    val changeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Tune, contentDescription = "Change", modifier = Modifier.size(16.dp), tint = BentoPrimary)
    }

    // Reuses the Close glyph, but announces "Detach" rather than "Close".
    val detachIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Detach", modifier = Modifier.size(16.dp), tint = BentoTextSecondary)
    }

    // 10.sp bold text with no icon.
    val newButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "+ New", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    // Uses the Delete glyph in BentoError, announced as "Clear", at 18.dp.
    val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "Clear", modifier = Modifier.size(18.dp), tint = BentoError)
    }

    // Same as billingStageCloseIcon. It has no size modifier, so Icon's default size applies.
    val customerStageCloseIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary)
    }

    // Text-only version of the detach action, in semi-bold 11.sp.
    val detachButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Detach", fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }

    // A full-width row for choosing a walk-in customer. It draws no click handling itself; any
    // action comes from the container.
    val customerRowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The inner row keeps the avatar and the two text lines together as the left group.
            // The outer row's SpaceBetween then pushes the arrow to the far end.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // clip comes before background, so the 15% tint is painted as a 38.dp circle. With
                // the order reversed, the tint would fill the square.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(BentoPrimary.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The 20.dp person icon sits centered in the 38.dp circle, leaving 9.dp on
                    // each side.
                    Icon(Icons.Default.Person, contentDescription = null, tint = BentoPrimary, modifier = Modifier.size(20.dp))
                }
                // 12.dp gap between the avatar and the text column.
                Spacer(modifier = Modifier.width(12.dp))
                // Start alignment keeps the title and subtitle left-aligned to each other.
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                    // The title is bold 13.sp in the primary text color.
                    Text("🚶 Walk-in Customer (Fast Checkout)", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
                    // Smaller 10.sp subtitle in the secondary color, under the title.
                    Text("Skip customer attachment and proceed directly to billing", fontSize = 10.sp, color = BentoTextSecondary)
                }
            }
            // The auto-mirrored arrow flips to point left in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = BentoPrimary, modifier = Modifier.size(18.dp))
        }
    }

    // Placeholder for the customer search field. It is a () -> Unit lambda, which suits a
    // placeholder slot.
    val searchPlaceholder: @Composable () -> Unit = {
        Text("Search customer by name or phone...", fontSize = 12.sp)
    }

    // Decorative search icon with no description. It has no tint, so it takes the content color.
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
    }

    // White text, so it stays readable only on a dark container.
    val selectButtonContent: @Composable RowScope.() -> Unit = {
        Text("Select →", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    // The "*" is part of the text; this lambda does not check the field's input.
    val fullNameLabel: @Composable () -> Unit = {
        Text("Full Name *", fontSize = 11.sp)
    }

    // Plain label at 11.sp, like the other contact field labels.
    val phoneNumberLabel: @Composable () -> Unit = {
        Text("Phone Number", fontSize = 11.sp)
    }

    // Styled the same as fullNameLabel and phoneNumberLabel.
    val emailAddressLabel: @Composable () -> Unit = {
        Text("Email Address", fontSize = 11.sp)
    }

    // The Fullscreen icon, a 4.dp gap and bold 11.sp text.
    val customerDisplayButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Fullscreen, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text("Customer Display", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // The 6.dp gap here is wider than the 3-4.dp gaps used in most small buttons above.
    val uploadQrButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Upload, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Upload UPI QR Code Image", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // Label for an optional reference field. This lambda does not check the field's input.
    val upiRefLabel: @Composable () -> Unit = {
        Text("UPI Ref / UTR No. (Optional)")
    }

    // Hint text for the same field. Showing it does not limit what can be entered.
    val utrHintLabel: @Composable () -> Unit = {
        Text("e.g. 12-digit UTR or last 4 digits")
    }

    // Text only, at 11.sp, colored by the container.
    val selectCustomerButtonContent: @Composable RowScope.() -> Unit = {
        Text("Select Customer", fontSize = 11.sp)
    }

    // Fixed to BentoTextPrimary at 10.sp.
    val changeTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Change", fontSize = 10.sp, color = BentoTextPrimary)
    }

    // Label with no font size, so the text field's label style decides its size.
    val cashTenderedLabel: @Composable () -> Unit = {
        Text("Cash Tendered Amount")
    }

    // Like cashTenderedLabel, it sets only the text.
    val receiptMemoLabel: @Composable () -> Unit = {
        Text("Receipt Memo / Order Notes (Optional)")
    }

    // The auto-mirrored back arrow flips in right-to-left layouts. The icon follows the content
    // color, while the text is fixed to BentoTextPrimary.
    val customerOutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Customer", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
    }

    // Identical to customerStageCloseIcon, but held as a separate instance.
    val billingStageCloseIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary)
    }

    // A status row, not a button. Its padding is inside the row, so it takes space around its icon
    // and text.
    val dynamicBillRow: @Composable () -> Unit = {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
            // Decorative icon in BentoSuccess, matching the text color.
            Icon(imageVector = Icons.Default.Bolt, contentDescription = null, tint = BentoSuccess, modifier = Modifier.size(15.dp))
            // 6.dp gap between the icon and the text.
            Spacer(Modifier.width(6.dp))
            // Fixed success color and bold 11.sp, so it does not take the content color.
            Text(text = "Dynamic Bill Amount Locked • Scan & Pay", color = BentoSuccess, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }

    // Bold 13.sp text with no color, so the container's content color applies.
    val doneBackButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Done / Back to Register", fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }

    // White text, so it relies on the enclosing button having a dark background.
    val whatsAppButtonContent: @Composable RowScope.() -> Unit = {
        Text("💬 WhatsApp", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // Typed RowScope.() -> Unit even though it is icon-only, so it can only fill row-shaped slots.
    // It has no description and no text beside it.
    val settingsIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(16.dp), tint = BentoTextPrimary)
    }

    // Same form as settingsIcon: no description and BentoTextPrimary tint.
    val shareIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp), tint = BentoTextPrimary)
    }

    // Both icon and text are forced to white. The 0.5.sp letter spacing widens the all-caps text.
    val startNextSaleButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "✨ START NEXT SALE / SCAN ITEMS",
            fontWeight = FontWeight.ExtraBold,
            fontSize = 13.sp,
            letterSpacing = 0.5.sp,
            color = Color.White
        )
    }

    // Identical to the other Bento-colored Cancel contents.
    val cancelQuantityButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BentoTextPrimary, fontWeight = FontWeight.SemiBold)
    }

    // White bold text, paired with cancelQuantityButtonContent.
    val setQtyButtonContent: @Composable RowScope.() -> Unit = {
        Text("Set Qty", fontWeight = FontWeight.Bold, color = Color.White)
    }

    // Label only. It does not limit the value to any range.
    val percentageDiscountLabel: @Composable () -> Unit = {
        Text("Percentage Discount (%)")
    }

    // The lone "$" is literal because no identifier or brace follows it. Adding letters right
    // after it would turn it into a string template.
    val fixedAmountDiscountLabel: @Composable () -> Unit = {
        Text("Fixed Amount Discount ($)")
    }

    // Same styling as cancelHoldButtonContent and cancelQuantityButtonContent.
    val cancelDiscountButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BentoTextPrimary, fontWeight = FontWeight.SemiBold)
    }

    // White bold text, paired with cancelDiscountButtonContent.
    val applyButtonContent: @Composable RowScope.() -> Unit = {
        Text("Apply", fontWeight = FontWeight.Bold, color = Color.White)
    }
}
