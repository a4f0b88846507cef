/*
 * Shows the stock management screen and its dialogs, all driven by one PosViewModel. Lists, totals
 * and filter flags come from view model flows collected as Compose state; search text, category
 * and alert chips write back into those flows, and the view model returns the filtered list. Which
 * dialog is open (stock adjustment, labels, purchase order, import summary) is held in local
 * remembered state, except the product editor, which is opened through the view model's
 * showAddEditProductDialog and isCreatingNewProduct. Form fields are kept as raw strings and
 * parsed only when the user confirms. The parsed values go into a copy of the product that is
 * passed to the view model, or into adjustStockWithReason.
 */
package com.example.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.ProductEntity
import com.example.ui.PosViewModel
import com.example.ui.components.BarcodeLabelGeneratorModal
import com.example.ui.components.ProductBarcodeScannerModal
import com.example.ui.components.ProductCameraCaptureModal
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoWarning
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosRed
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark
import com.example.ui.theme.TapPosTextMuted
import com.example.util.ProductImportExportHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

private val S = GoodsStockScreenSingletons

/**
 * Uses strict dd/MM/yyyy parsing (isLenient = false), so an impossible day such as 31 in a 30-day
 * month is rejected instead of rolling into the next month. Blank or malformed text throws, is
 * caught, and comes back as null. The result is epoch milliseconds for midnight of that day in the
 * default time zone. Text after a valid date is ignored, because DateFormat.parse(String) only
 * needs the start of the text to match.
 */
private fun parseDayMonthYear(text: String): Long? = try {
    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { isLenient = false }.parse(text.trim())?.time
} catch (e: Exception) {
    null
}

/** Purchase cost of one unit: the cost price, else 70% of the selling price (as the order rows show it). */
private fun orderUnitCost(prod: ProductEntity) = if (prod.costPrice > 0) prod.costPrice else prod.price * 0.7

/**
 * Goods & stock window (GOODS_STOCK): stock value and alerts, search and category filters, the
 * product list with favourite / active / adjust / edit per row, CSV import-export, labels and the
 * supplier purchase order. The add/edit form itself is ProductEditorDialog, raised by the view
 * model's showAddEditProductDialog / isCreatingNewProduct.
 */
@Composable
fun GoodsStockScreen(viewModel: PosViewModel) {
    val context = LocalContext.current
    // filteredProducts is the list shown in the rows and counted in the header. allProducts feeds
    // the category chips, so the chips stay put when a search or alert filter narrows the list.
    val products by viewModel.filteredProducts.collectAsState()
    val allProducts by viewModel.allProducts.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    // Only the id of this product is used here, to mark its row with the EDITING badge.
    val editing by viewModel.showAddEditProductDialog.collectAsState()
    val isImporting by viewModel.isBulkImporting.collectAsState()
    // A non-null summary shows the CSV import dialog, and clearImportSummary closes it again.
    val importSummary by viewModel.lastImportSummary.collectAsState()
    // Non-null opens StockAdjustDialog for that product; setting it back to null closes the
    // dialog.
    var adjustTarget by remember { mutableStateOf<ProductEntity?>(null) }
    var showLabels by remember { mutableStateOf(false) }
    var showPurchaseOrder by remember { mutableStateOf(false) }
    var csvMenuOpen by remember { mutableStateOf(false) }
    // A cancelled pick returns a null uri, which is ignored, so nothing is imported.
    val csvPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.importProductsFromCsv(uri, null)
    }
    // Null means a new product. isCreatingNewProduct is set before showAddEditProductDialog, so
    // whatever observes the second flow already sees the right mode. For a new product both writes
    // leave the dialog flow at null, so the new-product case depends on the flag alone.
    val openEditor: (ProductEntity?) -> Unit = { product ->
        viewModel.isCreatingNewProduct.value = product == null
        viewModel.showAddEditProductDialog.value = product
    }
    // Takes a factory rather than a File, so failures while writing the file and while sharing it
    // end in the same error toast. The "Saved" toast appears before sharing starts, so a failed
    // share shows both toasts.
    val shareFile: (() -> File) -> Unit = { make ->
        try {
            val file = make()
            Toast.makeText(context, "Saved ${file.name}", Toast.LENGTH_SHORT).show()
            ProductImportExportHelper.shareFile(context, file)
        } catch (e: Exception) {
            Toast.makeText(context, "Export failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    // "All" goes first, then each category once in sorted order. For example, categories Snacks,
    // Drinks, Snacks give ["All", "Drinks", "Snacks"].
    val categories = listOf("All") + allProducts.map { it.category }.distinct().sorted()

    // The header, alerts, search, chips and toolbar are items of the same LazyColumn as the
    // product rows, so the whole screen scrolls as one list.
    LazyColumn(Modifier.fillMaxSize().background(BentoBackground), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            Row(Modifier.fillMaxWidth().background(TapPosTealDark).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Goods & Stock", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = { showPurchaseOrder = true }, content = S.purchaseOrderIcon)
                IconButton(onClick = { showLabels = true }, content = S.labelsIcon)
                Button(onClick = { openEditor(null) }, colors = ButtonDefaults.buttonColors(containerColor = TapPosTeal), content = S.newItemButtonContent)
            }
        }
        item { StockAlertsPanel(viewModel) }
        item {
            // Writes straight into the view model's query flow; filteredProducts is recomputed
            // from it outside this screen.
            OutlinedTextField(
                value = query, onValueChange = { viewModel.searchQuery.value = it }, singleLine = true,
                placeholder = { Text("Search name, barcode, SKU, supplier or lot") },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp)
            )
        }
        item {
            LazyRow(contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The click lambda turns a null selection into "All", so selectedCategory is never
                // set to null from here.
                items(categories.size, contentType = CategoryContentTypeOf(CategoryNullContentType, categories)) { index ->
                    CategoryItem(categories, selectedCategory) { viewModel.selectedCategory.value = it ?: "All" }.run { invoke(index) }
                }
            }
        }
        item {
            Row(Modifier.padding(horizontal = 10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Counts only the filtered products, not the whole catalogue.
                Text("${products.size} items", color = TapPosTextMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                Button(onClick = { openEditor(null) }, colors = ButtonDefaults.buttonColors(containerColor = TapPosTeal), content = S.newButtonContent)
                OutlinedButton(onClick = { showLabels = true }, content = S.labelsButtonContent)
                Box {
                    OutlinedButton(onClick = { csvMenuOpen = true }, content = S.csvButtonContent)
                    DropdownMenu(expanded = csvMenuOpen, onDismissRequest = { csvMenuOpen = false }) {
                        DropdownMenuItem(text = { Text("Import CSV") }, onClick = { csvMenuOpen = false; csvPicker.launch("*/*") })
                        // exportCatalogCsv and generateSampleTemplate are passed as () -> File
                        // references, so shareFile calls them inside its try block.
                        DropdownMenuItem(text = { Text("Export Catalogue") }, onClick = { csvMenuOpen = false; shareFile(viewModel::exportCatalogCsv) })
                        DropdownMenuItem(text = { Text("Sample Template") }, onClick = { csvMenuOpen = false; shareFile(viewModel::generateSampleTemplate) })
                    }
                }
                OutlinedButton(onClick = { showPurchaseOrder = true }, content = S.supplierPoButtonContent)
            }
            // The progress bar sits inside the toolbar item and appears only while the view model
            // reports a bulk import.
            if (isImporting) LinearProgressIndicator(Modifier.fillMaxWidth().padding(horizontal = 10.dp))
        }
        // Rows are addressed by index into the filtered list. ProductItem is given the whole list,
        // the id of the product being edited and the callbacks.
        items(products.size, contentType = ProductContentTypeOf(ProductNullContentType, products)) { index ->
            Box(Modifier.padding(horizontal = 10.dp)) {
                ProductItem(
                    products, editing?.id, openEditor, viewModel,
                    onAdjustStock = { adjustTarget = it },
                    onToggleActive = { viewModel.toggleProductActive(it.id, it.isActive) }
                ).run { invoke(index) }
            }
        }
        // Only shown when the filter leaves nothing, giving a direct way to add the first item.
        if (products.isEmpty()) item {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                Button(onClick = { openEditor(null) }, colors = ButtonDefaults.buttonColors(containerColor = TapPosTeal), content = S.addNewGoodsButtonContent)
            }
        }
    }

    // The dialogs are drawn after the LazyColumn, so they overlay the screen instead of scrolling
    // with it.
    adjustTarget?.let { StockAdjustDialog(viewModel, it) { adjustTarget = null } }
    // A null product opens the label generator without a preselected product.
    if (showLabels) BarcodeLabelGeneratorModal(viewModel, null) { showLabels = false }
    if (showPurchaseOrder) PurchaseOrderDialog(viewModel) { showPurchaseOrder = false }
    // Each import error is added as its own bullet line under the counts. For example, 3 rows with
    // one error "bad price" ends with "Skipped: n" followed by a line "• bad price".
    importSummary?.let { summary ->
        AlertDialog(
            onDismissRequest = viewModel::clearImportSummary,
            confirmButton = { TextButton(onClick = viewModel::clearImportSummary) { Text("OK") } },
            title = { Text("CSV Import") },
            text = {
                Text(
                    "Rows: ${summary.totalRows}\nNew: ${summary.newProductsCount}\nUpdated: ${summary.updatedProductsCount}\n" +
                        "Skipped: ${summary.skippedCount}" + summary.errors.joinToString("") { "\n• $it" }
                )
            }
        )
    }
}

/** Stock value (retail, cost, margin) and the alert counts; each alert narrows the list to its products. */
@Composable
private fun StockAlertsPanel(viewModel: PosViewModel) {
    val retail by viewModel.inventoryRetailValuation.collectAsState()
    val cost by viewModel.inventoryCostValuation.collectAsState()
    val margin by viewModel.inventoryGrossMarginPercent.collectAsState()
    val low by viewModel.lowStockProducts.collectAsState()
    val out by viewModel.outOfStockProducts.collectAsState()
    val expired by viewModel.expiredProducts.collectAsState()
    val expiring by viewModel.expiringSoonProducts.collectAsState()
    Column(Modifier.padding(horizontal = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The three tiles each take weight 1f and share the row width equally.
            listOf(
                "Retail Value" to viewModel.formatCurrency(retail),
                "Cost Value" to viewModel.formatCurrency(cost),
                "Margin" to String.format(Locale.US, "%.1f%%", margin)
            ).forEach { (label, value) ->
                Surface(Modifier.weight(1f), shape = RoundedCornerShape(8.dp), color = BentoPrimaryContainer) {
                    Column(Modifier.padding(8.dp)) {
                        Text(label, fontSize = 10.sp, color = TapPosTextMuted)
                        Text(value, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
                    }
                }
            }
        }
        // The chips can run wider than the screen, so this row scrolls horizontally.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each entry pairs a label with a view model flag flow and a text colour. The counts
            // come from the matching product lists, and "Show Inactive" has no count.
            listOf(
                Triple("Low Stock (${low.size})", viewModel.showLowStockOnly, BentoWarning),
                Triple("Out of Stock (${out.size})", viewModel.showOutOfStockOnly, BentoError),
                Triple("Expired (${expired.size})", viewModel.showExpiredOnly, BentoError),
                Triple("Expiring Soon (${expiring.size})", viewModel.showExpiringSoonOnly, BentoWarning),
                Triple("Show Inactive", viewModel.showInactive, TapPosTextMuted)
            ).forEach { (label, flag, color) ->
                val on by flag.collectAsState()
                // A click stores the negation of the value read at composition. The list filtering
                // that follows the flag happens in the view model.
                FilterChip(selected = on, onClick = { flag.value = !on }, label = { Text(label, color = color, fontSize = 11.sp) })
            }
        }
    }
}

/**
 * One product row of the goods list: photo or emoji, name with EDITING / INACTIVE badges,
 * barcode, stock and expiry state, price, then favourite, active, adjust and edit buttons.
 */
@Composable
internal fun ProductRowContent(
    product: ProductEntity,
    isSelected: Boolean,
    viewModel: PosViewModel,
    onAdjustStock: (ProductEntity) -> Unit,
    onSelectProduct: (ProductEntity) -> Unit,
    onToggleActive: (ProductEntity) -> Unit
) {
    // Out of stock is checked first, so a product that is both out of stock and low stock is shown
    // in red.
    val stockColor = when {
        product.isOutOfStock -> TapPosRed
        product.isLowStock -> BentoWarning
        else -> TapPosGreen
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        ProductThumbnail(product.imageUri, product.iconEmoji)
        Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets a short name take only its own width, keeping the
                // badges next to it, while a long name is cut with an ellipsis.
                Text(
                    product.name, color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false)
                )
                if (isSelected) Box(Modifier.padding(start = 4.dp).background(TapPosTeal, RoundedCornerShape(3.dp))) { S.editingBadge() }
                if (!product.isActive) Box(Modifier.padding(start = 4.dp).border(1.dp, TapPosRed, RoundedCornerShape(3.dp))) { S.inactiveBadge() }
            }
            Text("${product.barcode} · ${product.category}", color = TapPosTextMuted, fontSize = 11.sp, maxLines = 1)
            // The expiry status text is appended only when the product has an expiry date.
            Text(
                "Stock: ${product.stock} ${product.unit}" + if (product.expiryDate != null) " · ${product.expiryStatusText}" else "",
                color = stockColor, fontSize = 11.sp
            )
        }
        Text(viewModel.formatCurrency(product.price), color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // Each button's click handler is a separate action object built for this row's product.
        // Favourite goes straight to the view model; active, adjust and edit go through the
        // callbacks passed in.
        IconButton(onClick = ToggleFavoriteAction(viewModel, product)) { FavoriteIcon(product)() }
        IconButton(onClick = ToggleActiveAction(onToggleActive, product)) { ToggleActiveIcon(product)() }
        IconButton(onClick = AdjustStockClickAction(onAdjustStock, product), content = S.adjustStockIcon)
        IconButton(onClick = ProductSelectClickAction(onSelectProduct, product)) { EditIcon(isSelected)() }
    }
}

@Composable
private fun ProductThumbnail(imageUri: String, emoji: String) {
    // Keyed on the path, so the file is decoded once per path rather than on every recomposition.
    // A blank path skips decoding. BitmapFactory.decodeFile returns null for a file it cannot
    // read, which falls back to the emoji.
    val bitmap = remember(imageUri) { if (imageUri.isBlank()) null else BitmapFactory.decodeFile(imageUri) }
    Box(Modifier.size(40.dp).background(Color(0xFFF1F3F4), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
        if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize())
        else Text(emoji, fontSize = 20.sp)
    }
}

/** Add or deduct stock with a reason; adding may also record a new lot number and expiry date. */
@Composable
private fun StockAdjustDialog(viewModel: PosViewModel, product: ProductEntity, onDismiss: () -> Unit) {
    // The dialog opens in add mode with empty fields, and its state lives only while it is shown.
    var isAdding by remember { mutableStateOf(true) }
    var quantity by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    var lot by remember { mutableStateOf("") }
    var expiry by remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth(0.9f), shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(product.name, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
                Text("Current stock: ${product.stock} ${product.unit}", fontSize = 12.sp, color = TapPosTextMuted)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Two buttons act as a toggle. The selected one is green when adding or
                    // error-coloured when deducting, and the other is grey.
                    listOf(true to S.addStockButtonContent, false to S.deductStockButtonContent).forEach { (adding, label) ->
                        Button(
                            onClick = { isAdding = adding }, modifier = Modifier.weight(1f), content = label,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isAdding == adding) (if (adding) TapPosGreen else BentoError) else Color(0xFFF1F3F4),
                                contentColor = if (isAdding == adding) Color.White else BentoTextPrimary
                            )
                        )
                    }
                }
                // The number keyboard is only a hint; the text is not filtered, so non-numeric
                // input is handled when the form is confirmed.
                OutlinedTextField(
                    value = quantity, onValueChange = { quantity = it }, label = S.adjustQuantityLabel, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Reason") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Lot and expiry fields exist only in add mode. In deduct mode null is sent for
                // both, whatever was typed before switching.
                if (isAdding) {
                    OutlinedTextField(value = lot, onValueChange = { lot = it }, label = S.newLotLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(
                        value = expiry, onValueChange = { expiry = it }, label = S.newExpiryLabel, placeholder = S.newExpiryPlaceholder,
                        singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = S.adjustCancelButtonContent)
                    // Blank or non-numeric quantity becomes 0, and deduct mode negates it, so "5"
                    // in deduct mode sends -5. A blank reason becomes "Add Stock" or "Deduct". An
                    // unparsable expiry is sent as null. The dialog closes right after the call.
                    Button(
                        onClick = {
                            val qty = quantity.trim().toIntOrNull() ?: 0
                            viewModel.adjustStockWithReason(
                                product.id, if (isAdding) qty else -qty,
                                reason.trim().ifBlank { if (isAdding) "Add Stock" else "Deduct" },
                                if (isAdding) lot else null, if (isAdding) parseDayMonthYear(expiry) else null
                            )
                            onDismiss()
                        },
                        modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = BentoPrimary), content = S.confirmUpdateButtonContent
                    )
                }
            }
        }
    }
}

/**
 * Add / edit form of a product (null: a new one), with photo (camera or gallery), barcode (scan
 * or auto EAN-13), category, prices, stock, lot and dates; for a stored product also label,
 * stock adjustment and delete. Saving goes through viewModel.saveProduct, which closes it.
 */
@Composable
fun ProductEditorDialog(viewModel: PosViewModel, product: ProductEntity?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val allProducts by viewModel.allProducts.collectAsState()
    // A new product starts from a ProductEntity with only name, barcode and price given, so every
    // other field takes the entity's defaults.
    val base = product ?: ProductEntity(name = "", barcode = "", price = 0.0)
    val isNew = product == null
    // Each field is remembered with base as key, so the form reloads its values when a different
    // product is passed in.
    var name by remember(base) { mutableStateOf(base.name) }
    var barcode by remember(base) { mutableStateOf(base.barcode) }
    var sku by remember(base) { mutableStateOf(base.sku) }
    // For a new product, category, price, cost, stock and alert days start empty so the
    // placeholders show instead of default numbers such as "0.0". Threshold, unit, batch, dates
    // and memo start from the entity values in both cases.
    var category by remember(base) { mutableStateOf(if (isNew) "" else base.category) }
    var price by remember(base) { mutableStateOf(if (isNew) "" else base.price.toString()) }
    var cost by remember(base) { mutableStateOf(if (isNew) "" else base.costPrice.toString()) }
    var stock by remember(base) { mutableStateOf(if (isNew) "" else base.stock.toString()) }
    var threshold by remember(base) { mutableStateOf(base.refillBoundary.toString()) }
    var unit by remember(base) { mutableStateOf(base.unit) }
    var batch by remember(base) { mutableStateOf(base.batchNumber) }
    var mfgDate by remember(base) { mutableStateOf(base.formattedMfgDate) }
    var expDate by remember(base) { mutableStateOf(base.formattedExpDate) }
    var alertDays by remember(base) { mutableStateOf(if (isNew) "" else base.expiryWarningDays.toString()) }
    var memo by remember(base) { mutableStateOf(base.memo) }
    // Kept as a MutableState object rather than a delegated var, because the gallery action and
    // the camera setter both write to it from coroutines.
    val imageUri = remember(base) { mutableStateOf(base.imageUri) }
    var showScanner by remember { mutableStateOf(false) }
    var showCamera by remember { mutableStateOf(false) }
    var showLabel by remember { mutableStateOf(false) }
    var showAdjust by remember { mutableStateOf(false) }
    // The picked image is handed to SaveProductImageAction in this composable's coroutine scope; a
    // cancelled pick gives null and does nothing.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(block = SaveProductImageAction(viewModel, uri, context, imageUri))
    }
    // Existing categories act as suggestions below the free-text field; unlike the list screen,
    // there is no "All" entry.
    val categories = allProducts.map { it.category }.distinct().sorted()
    val field = Modifier.fillMaxWidth()

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth(0.95f).padding(vertical = 12.dp), shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column(Modifier.padding(14.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    S.editProductIcon()
                    Text(
                        if (isNew) "New Product" else "Edit Product", color = BentoTextPrimary, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 6.dp).weight(1f)
                    )
                    // Label printing and stock adjustment need a stored product, so they appear
                    // only when editing.
                    if (!isNew) {
                        TextButton(onClick = { showLabel = true }, content = S.tagButtonContent)
                        TextButton(onClick = { showAdjust = true }, content = S.adjustButtonContent)
                    }
                    IconButton(onClick = onDismiss, content = S.editorCloseIcon)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    ProductThumbnail(imageUri.value, base.iconEmoji)
                    OutlinedButton(onClick = { showCamera = true }, content = S.cameraButtonContent)
                    OutlinedButton(onClick = { gallery.launch("image/*") }, content = S.galleryButtonContent)
                    // Removing the photo sets the path to "", which ProductThumbnail treats as no
                    // image and shows the emoji instead.
                    if (imageUri.value.isNotBlank()) TextButton(onClick = { imageUri.value = "" }, content = S.removeImageButtonContent)
                }
                OutlinedTextField(value = name, onValueChange = { name = it }, label = S.productNameLabel, singleLine = true, modifier = field)
                OutlinedTextField(
                    value = barcode, onValueChange = { barcode = it }, label = S.barcodeLabel, singleLine = true, modifier = field,
                    trailingIcon = { IconButton(onClick = { showScanner = true }, content = S.scanBarcodeIcon) }
                )
                Row {
                    // Replaces whatever barcode was typed with a generated EAN-13 value from the
                    // view model.
                    TextButton(onClick = { barcode = viewModel.generateRandomEan13() }, content = S.autoBarcodeButtonContent)
                    TextButton(onClick = { showScanner = true }, content = S.scanButtonContent)
                }
                OutlinedTextField(value = sku, onValueChange = { sku = it }, label = S.skuLabel, singleLine = true, modifier = field)
                OutlinedTextField(value = category, onValueChange = { category = it }, label = S.productCategoryLabel, singleLine = true, modifier = field)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Tapping a chip overwrites the category text, and the text field stays
                    // editable afterwards.
                    items(categories.size, contentType = TapPosItemsContentType(categories, TapPosItemsNullContentType)) { index ->
                        TapPosCategoryItemContent(categories, category, { category = it }).invoke(this, index)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = price, onValueChange = { price = it }, label = S.retailPriceLabel, placeholder = S.retailPricePlaceholder, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = cost, onValueChange = { cost = it }, label = S.costPriceLabel, placeholder = S.costPricePlaceholder, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.weight(1f)
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = stock, onValueChange = { stock = it }, label = S.currentStockLabel, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = threshold, onValueChange = { threshold = it }, label = S.alertThresholdLabel, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f)
                    )
                }
                OutlinedTextField(value = unit, onValueChange = { unit = it }, label = S.unitLabel, singleLine = true, modifier = field)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(value = batch, onValueChange = { batch = it }, label = S.batchLotLabel, singleLine = true, modifier = Modifier.weight(1f))
                    // Builds "LOT-" plus a yyMMdd-HHmm stamp in Locale.US digits; at 14:05 the
                    // value ends in "-1405".
                    TextButton(
                        onClick = { batch = "LOT-" + SimpleDateFormat("yyMMdd-HHmm", Locale.US).format(Date()) },
                        content = S.autoLotButtonContent
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = mfgDate, onValueChange = { mfgDate = it }, label = S.mfgDateLabel, placeholder = S.mfgDatePlaceholder,
                        singleLine = true, modifier = Modifier.weight(1f)
                    )
                    // Uses the same dd/MM/yyyy pattern that parseDayMonthYear reads, so the
                    // filled-in date parses back on save.
                    TextButton(
                        onClick = { mfgDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()) },
                        content = S.todayButtonContent
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = expDate, onValueChange = { expDate = it }, label = S.expiryDateLabel, placeholder = S.expiryDatePlaceholder,
                        singleLine = true, modifier = Modifier.weight(1f)
                    )
                    // An empty expiry text saves as a null expiryDate, which removes the expiry
                    // from the product.
                    Surface(onClick = { expDate = "" }, color = Color.Transparent, content = S.clearExpiryLabel)
                }
                OutlinedTextField(
                    value = alertDays, onValueChange = { alertDays = it }, label = S.expiryAlertDaysLabel, placeholder = S.expiryAlertDaysPlaceholder,
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = field
                )
                OutlinedTextField(value = memo, onValueChange = { memo = it }, label = S.memoLabel, placeholder = S.memoPlaceholder, modifier = field)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Passes the stored entity to deleteProduct. This button does not call
                    // onDismiss itself.
                    if (!isNew) IconButton(onClick = { viewModel.deleteProduct(base) }, content = S.deleteProductIcon)
                    Spacer(Modifier.weight(1f))
                    OutlinedButton(onClick = onDismiss, content = S.editorCancelButtonContent)
                    Button(
                        onClick = {
                            viewModel.saveProduct(
                                base.copy(
                                    name = name.trim(), barcode = barcode.trim(), sku = sku.trim(),
                                    category = category.trim().ifBlank { base.category },
                                    price = price.trim().toDoubleOrNull() ?: 0.0, costPrice = cost.trim().toDoubleOrNull() ?: 0.0,
                                    stock = stock.trim().toIntOrNull() ?: 0, refillBoundary = threshold.trim().toIntOrNull() ?: base.refillBoundary,
                                    unit = unit.trim().ifBlank { base.unit }, batchNumber = batch.trim(),
                                    manufacturingDate = parseDayMonthYear(mfgDate), expiryDate = parseDayMonthYear(expDate),
                                    expiryWarningDays = alertDays.trim().toIntOrNull() ?: base.expiryWarningDays,
                                    memo = memo.trim(), imageUri = imageUri.value
                                )
                            )
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = BentoPrimary)
                    ) { Text(if (isNew) "Add Product" else "Save Changes", fontWeight = FontWeight.Bold) }
                }
            }
        }
    }

    // A scanned code replaces the barcode text.
    if (showScanner) ProductBarcodeScannerModal(onBarcodeScanned = { barcode = it }, onDismiss = { showScanner = false })
    // The captured file path is wrapped as a file Uri and saved in this scope; on success the
    // setter stores the new path into imageUri.
    if (showCamera) ProductCameraCaptureModal(
        onPhotoCaptured = { path -> scope.launch { saveProductImageOrToast(viewModel, Uri.fromFile(File(path)), { imageUri.value = it }, context) } },
        onDismiss = { showCamera = false }
    )
    // Labels use the stored product, not the unsaved form values.
    if (showLabel && product != null) BarcodeLabelGeneratorModal(viewModel, product) { showLabel = false }
    // The stock changes under the form, so the form closes with the adjustment instead of saving old figures.
    if (showAdjust && product != null) StockAdjustDialog(viewModel, product) { showAdjust = false; onDismiss() }
}

/**
 * Purchase order for a supplier: its active products at or under their refill level, an order
 * quantity for each (10 by default), the estimated cost, and the order as text to copy or send.
 */
@Composable
private fun PurchaseOrderDialog(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val allProducts by viewModel.allProducts.collectAsState()
    val settings by viewModel.storeSettings.collectAsState()
    // Passed as a State object so each order line reads the symbol during its own composition.
    val currencySymbolState = viewModel.currencySymbol.collectAsState()
    // Supplier names are trimmed, blanks dropped, and each name kept once in sorted order.
    val suppliers: List<Any?> = allProducts.map { it.supplier.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
    // No supplier chosen (blank): the order covers all suppliers
    val selectedSupplierState = remember { mutableStateOf("") }
    // Maps a product id to the quantity the user set. Only changed products have entries, and the
    // map is kept only while the dialog stays open.
    val orderQuantities: SnapshotStateMap<Long, Int> = remember { mutableStateMapOf() }
    val supplier = selectedSupplierState.value
    // Includes active products whose stock is at or below the refill level. With refill 5, stock 3
    // and stock 5 are included and stock 6 is not. Supplier names are compared after trimming.
    val items: List<Any?> = allProducts.filter {
        it.isActive && it.stock <= it.refillBoundary && (supplier.isEmpty() || it.supplier.trim() == supplier)
    }
    // Rebuilt on every recomposition, so the preview, the copied text and the sent text always
    // match the current quantities.
    val orderText = buildString {
        append("PURCHASE ORDER\nFrom: ${settings.storeName}\nTo: ${supplier.ifEmpty { "All suppliers" }}\n")
        append("Date: ${SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())}\n\n")
        var total = 0.0
        items.forEachIndexed { i, item ->
            val prod = item as ProductEntity
            // Products without an entry in orderQuantities are ordered 10 at a time.
            val qty = orderQuantities[prod.id] ?: 10
            // With cost price 0 and a selling price of 5.00, the unit cost is 3.50, so 10 units
            // cost 35.00 and add 35.00 to the total.
            val rowCost = orderUnitCost(prod) * qty
            total += rowCost
            append("${i + 1}. ${prod.name} (${prod.barcode}) - $qty ${prod.unit} x ${viewModel.formatCurrency(orderUnitCost(prod))} = ${viewModel.formatCurrency(rowCost)}\n")
        }
        // Items counts the order lines, not the sum of the quantities.
        append("\nItems: ${items.size}\nEstimated total: ${viewModel.formatCurrency(total)}")
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth(0.95f), shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column {
                Row(Modifier.fillMaxWidth().background(TapPosTealDark).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Supplier Purchase Order", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss, content = S.purchaseOrderCloseIcon)
                }
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no suppliers the chip row stays empty, and the order covers all
                    // qualifying products.
                    if (suppliers.isEmpty()) Text("No supplier is set on any product.", fontSize = 12.sp, color = TapPosTextMuted)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The row classes are called, not passed as slots (see CategoryChipContent in CheckoutScreen.kt)
                        items(suppliers.size, SupplierItemsKey({ it as String }, suppliers), SupplierItemsContentType(NullContentType, suppliers)) {
                            // Selecting a chip writes the supplier into selectedSupplierState,
                            // which recomputes items and orderText on the next composition.
                            SupplierItemContent(suppliers, selectedSupplierState).invoke(this, it)
                        }
                    }
                    // The list is capped at 260dp tall so the text preview and buttons stay on
                    // screen.
                    LazyColumn(Modifier.heightIn(max = 260.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Keyed by product id, so each line's composition stays with its product
                        // when the list changes.
                        items(items.size, ProductItemsKey({ (it as ProductEntity).id }, items), ProductItemsContentType(NullContentType, items)) {
                            ProductItemContent(items, orderQuantities, currencySymbolState).invoke(this, it)
                        }
                    }
                    // The preview shows exactly the text that is copied or sent, scrolling inside
                    // a box of at most 160dp.
                    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFF7F7F7), border = BorderStroke(1.dp, TapPosBorder)) {
                        Text(orderText, fontSize = 11.sp, color = TapPosTextDark, modifier = Modifier.fillMaxWidth().heightIn(max = 160.dp).verticalScroll(rememberScrollState()).padding(8.dp))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Puts the order on the clipboard as plain text and confirms with a toast.
                        OutlinedButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(orderText))
                                Toast.makeText(context, "Purchase order copied", Toast.LENGTH_SHORT).show()
                            },
                            content = S.copyTextButtonContent
                        )
                        // Sends the text as text/plain. It first targets one fixed package; if
                        // that app is missing, ActivityNotFoundException falls back to the system
                        // chooser. Intent(send) copies the base intent, so the package restriction
                        // never reaches the chooser. Other exceptions are not caught here.
                        Button(
                            onClick = {
                                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, orderText)
                                try {
                                    context.startActivity(Intent(send).setPackage("com.whatsapp"))
                                } catch (e: ActivityNotFoundException) {
                                    context.startActivity(Intent.createChooser(send, "Send purchase order"))
                                }
                            },
                            modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = TapPosGreen), content = S.shareWhatsAppButtonContent
                        )
                    }
                }
            }
        }
    }
}

/** The purchase order's supplier chips: a click selects the supplier; the chip shows its SupplierLabel. */
internal typealias SupplierClickAction = SelectSupplierAction

/**
 * Returns the chip's content as a lambda, giving SupplierLabel the supplier name and the selected
 * flag.
 */
internal fun SupplierChipContent(isSelected: Boolean, supplier: String): @Composable () -> Unit = { SupplierLabel(supplier, isSelected) }

/** One line of the purchase order (content of ProductItemContent's card): product, unit cost, - quantity +, line cost. */
internal fun PurchaseOrderLineContent(
    prod: ProductEntity,
    qty: Int,
    orderQuantities: SnapshotStateMap<Long, Int>,
    rowCost: Double,
    unitCost: Double,
    currencySymbolState: State<String>
): @Composable () -> Unit = {
    val symbol = currencySymbolState.value
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The name column takes the leftover width, so the quantity controls and the line cost
        // stay at the right edge.
        Column(Modifier.weight(1f)) {
            Text(prod.name, color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // Formats with the currency symbol and Locale.US two decimals rather than
            // formatCurrency, so a unit cost of 3.5 shows as the symbol followed by "3.50".
            Text(
                "Stock ${prod.stock} ${prod.unit} · $symbol${String.format(Locale.US, "%.2f", unitCost)} each",
                color = TapPosTextMuted, fontSize = 11.sp
            )
        }
        // The minus and plus actions get the quantity as displayed, together with the shared map
        // that they update for this product's id.
        Surface(onClick = DecrementQuantityAction(qty, orderQuantities, prod), shape = RoundedCornerShape(4.dp), color = Color(0xFFECEFF1), content = S.minusLabel)
        Text("$qty", fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
        Surface(onClick = IncrementQuantityAction(orderQuantities, prod, qty), shape = RoundedCornerShape(4.dp), color = Color(0xFFECEFF1), content = S.plusLabel)
        // The fixed 80dp width keeps the line costs lined up in one column across rows.
        Text(
            "$symbol${String.format(Locale.US, "%.2f", rowCost)}", color = TapPosTextDark, fontSize = 12.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.width(80.dp).padding(start = 8.dp)
        )
    }
}
