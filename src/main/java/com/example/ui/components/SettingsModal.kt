/*
 * Builds the store settings screen, either filling the screen or shown as a dialog, and both forms
 * host the same body. The body seeds editable states once from a settings snapshot, and Save folds
 * them into one updateStoreSettings call through printer.applyTo before dismissing. Cancel
 * dismisses without that call. Several controls act at once instead of waiting for Save: the
 * dynamic QR toggle, the window locks, the PIN change, picking or removing the QR image, the
 * licence actions and the data tools. Secondary dialogs are drawn after the main column, and each
 * appears only while its own state is set.
 */
package com.example.ui.components

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.license.LicenseConfig
import com.example.license.LicenseInfo
import com.example.license.LicenseManager
import com.example.license.UpdateCheckResult
import com.example.printer.ThermalPrinterManager
import com.example.ui.LockedWindow
import com.example.ui.PosViewModel
import com.example.util.BackupRestoreHelper
import com.example.util.BackupRestoreSummary
import com.example.util.CurrencyHelper
import com.example.util.RestoreMode
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import com.example.ui.theme.TapPosTealDark
import kotlinx.coroutines.launch

/**
 * Store settings: store and receipt details, currency, UPI QR, printer, scanner, window locks and
 * PIN, licence and updates, and the data tools. Full screen for the SETTINGS destination, else a
 * dialog.
 */
@Composable
fun StoreSettingsModal(viewModel: PosViewModel, onDismiss: () -> Unit, isFullScreen: Boolean = false) {
    // The full-screen form fills the screen and shows a back icon, while the dialog form shows a
    // close icon.
    if (isFullScreen) {
        Surface(modifier = Modifier.fillMaxSize(), color = BentoBackground) { SettingsBodyContent(viewModel, onDismiss, isFullScreen) }
    } else {
        // Turning off the platform width lets the 0.94 fractions size the dialog against the
        // screen.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.94f), shape = RoundedCornerShape(16.dp), color = BentoBackground) {
                SettingsBodyContent(viewModel, onDismiss, isFullScreen)
            }
        }
    }
}

/**
 * Single-line field bound straight to a MutableState, so typing updates the state that saveAll
 * later reads. isSecret masks the input.
 */
@Composable
private fun SettingsField(state: MutableState<String>, label: @Composable () -> Unit,
                          placeholder: @Composable () -> Unit = StoreSettingsModalSingletons.emptyPlaceholder,
                          keyboardType: KeyboardType = KeyboardType.Text, isSecret: Boolean = false) {
    OutlinedTextField(
        value = state.value, onValueChange = { state.value = it }, label = label, placeholder = placeholder,
        singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (isSecret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None
    )
}

@Composable
private fun SettingsBodyContent(viewModel: PosViewModel, onDismiss: () -> Unit, isFullScreen: Boolean) {
    val s = StoreSettingsModalSingletons
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected, so toggles that read this show the saved value after each change.
    val settings by viewModel.storeSettings.collectAsState()
    // A snapshot taken once. The fields below start from it and do not follow later changes while
    // the screen is open.
    val stored = remember { viewModel.storeSettings.value }
    val storeName = remember { mutableStateOf(stored.storeName) }
    val storeAddress = remember { mutableStateOf(stored.storeAddress) }
    val storePhone = remember { mutableStateOf(stored.storePhone) }
    // Edited as text. A stored 18.0 starts as "18.0" and is parsed back in saveAll.
    val taxRate = remember { mutableStateOf(stored.taxRatePercent.toString()) }
    val taxId = remember { mutableStateOf(stored.taxIdNumber) }
    val receiptFooter = remember { mutableStateOf(stored.receiptFooter) }
    // saveAll does not write the currency code. It goes, with the view model, to the currency
    // rows.
    val selectedCurrencyCode = remember { mutableStateOf(stored.currencyCode) }
    val customCurrencySymbol = remember { mutableStateOf(stored.customCurrencySymbol) }
    val upiId = remember { mutableStateOf(stored.upiId) }
    val upiMerchantName = remember { mutableStateOf(stored.upiMerchantName) }
    // The QR path and payload are not part of saveAll. They change through SaveUpiQrImageAction
    // and the Remove button.
    val upiQrImagePath = remember { mutableStateOf(stored.upiQrImagePath) }
    val upiQrPayload = remember { mutableStateOf(stored.upiQrPayload) }
    val printerManager = remember { ThermalPrinterManager(context) }
    // Seeded from the same snapshot. Its values reach the settings only through printer.applyTo in
    // saveAll.
    val printer = remember { PrinterSetupState(stored, printerManager) }
    val currentPin = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    val licenseManager = remember { LicenseManager(context) }
    // Seeded from the licence manager. The activation and unbind closures receive this state.
    val licenseInfo = remember { mutableStateOf<LicenseInfo?>(licenseManager.licenseInfo) }
    val licenseKey = remember { mutableStateOf("") }
    val isDeactivating = remember { mutableStateOf(false) }
    val isCheckingUpdate = remember { mutableStateOf(false) }
    val availableUpdate = remember { mutableStateOf<UpdateCheckResult.UpdateAvailable?>(null) }
    var showUnbindConfirm by remember { mutableStateOf(false) }
    var showScannerSetup by remember { mutableStateOf(false) }
    // Set by the restore button just before the file picker opens, so the picker's callback uses
    // the chosen mode.
    var restoreMode by remember { mutableStateOf(RestoreMode.OVERWRITE) }
    var restoreSummary by remember { mutableStateOf<BackupRestoreSummary?>(null) }
    val currencies = CurrencyHelper.presetCurrencies
    // Shared message helper. It also serves as the error callback for the backup and restore
    // calls.
    val toast = { msg: String -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }

    // A null uri, as when the picker is cancelled, starts nothing. Otherwise the image is saved in
    // the composition's coroutine scope.
    val upiQrLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch(block = SaveUpiQrImageAction(
            viewModel, uri, context, upiQrImagePath, upiQrPayload, upiId, upiMerchantName))
    }
    // A successful restore stores its summary, which opens the summary dialog below. Messages go
    // to toast.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) viewModel.restoreDatabaseFromUri(uri, restoreMode, { restoreSummary = it }, toast)
    }
    // Builds on the newest settings, not the snapshot, so changes already made at once, such as
    // locks or the QR image, are kept. All text is trimmed. A tax rate of " 12.5" becomes 12.5,
    // while "abc" fails to parse and keeps the current rate.
    val saveAll = {
        val current = viewModel.storeSettings.value
        viewModel.updateStoreSettings(printer.applyTo(current.copy(
            storeName = storeName.value.trim(),
            storeAddress = storeAddress.value.trim(),
            storePhone = storePhone.value.trim(),
            taxRatePercent = taxRate.value.trim().toDoubleOrNull() ?: current.taxRatePercent,
            taxIdNumber = taxId.value.trim(),
            receiptFooter = receiptFooter.value.trim(),
            customCurrencySymbol = customCurrencySymbol.value.trim(),
            upiId = upiId.value.trim(),
            upiMerchantName = upiMerchantName.value.trim()
        )))
        onDismiss()
    }

    // The header, the scrolling list and the footer buttons are stacked.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().background(TapPosTealDark).padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In full screen a back icon leads the header, and in the dialog a close icon ends it.
            if (isFullScreen) IconButton(onClick = onDismiss, content = s.backIcon)
            Text(LockedWindow.SETTINGS.title, modifier = Modifier.weight(1f).padding(start = 12.dp), color = androidx.compose.ui.graphics.Color.White,
                fontSize = 17.sp, fontWeight = FontWeight.Bold)
            if (!isFullScreen) Surface(shape = RoundedCornerShape(50), color = BentoSurface) { IconButton(onClick = onDismiss, content = s.closeIcon) }
        }
        // Weight 1f lets the list scroll while the Cancel and Save row stays in view.
        LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            item {
                SectionHeader("STORE & RECEIPT")
                SettingsField(storeName, s.storeNameLabel)
                SettingsField(storeAddress, s.storeAddressLabel)
                SettingsField(storePhone, s.storePhoneLabel, keyboardType = KeyboardType.Phone)
                SettingsField(taxRate, s.taxRateLabel, keyboardType = KeyboardType.Decimal)
                SettingsField(taxId, s.taxIdLabel)
                SettingsField(receiptFooter, s.receiptFooterLabel)
                SectionHeader("CURRENCY")
            }
            item(content = s.currencyHeader)
            // One row per preset currency, keyed by its code, with the index as the key if the
            // mapping returns null.
            items(
                count = currencies.size,
                key = CurrencyItemKey({ it.code }, currencies).let { keys -> { keys(it) ?: it } },
                contentType = CurrencyItemContentType(
                    CurrencyNullContentType, currencies),
            ) { index ->
                CurrencyItemContent(
                    currencies, viewModel, selectedCurrencyCode, customCurrencySymbol)(this, index)
            }
            item {
                SettingsField(customCurrencySymbol, { Text("Custom Currency Symbol") }, s.currencySymbolPlaceholder)

                SectionHeader("UPI PAYMENTS")
                SettingsField(upiId, s.upiIdLabel, s.upiIdPlaceholder, KeyboardType.Email)
                SettingsField(upiMerchantName, s.merchantNameLabel, s.merchantNamePlaceholder)
                // Decoded again only when the path changes. A blank path gives no bitmap, and so
                // does a file that BitmapFactory cannot decode, so no image is drawn.
                val qrBitmap = remember(upiQrImagePath.value) { upiQrImagePath.value.takeIf { it.isNotBlank() }?.let { BitmapFactory.decodeFile(it) } }
                if (qrBitmap != null) Image(qrBitmap.asImageBitmap(), contentDescription = "UPI QR", modifier = Modifier.size(140.dp))
                if (upiQrPayload.value.isNotBlank()) Text(upiQrPayload.value, color = BentoTextSecondary, fontSize = 10.sp)
                // With an image there are Replace and Remove buttons. Without one there is a
                // single Choose button, and all of them open the same image picker.
                if (upiQrImagePath.value.isNotBlank()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { upiQrLauncher.launch("image/*") }, content = s.replaceQrButtonContent)
                        // Removes the stored image through the view model and clears the local
                        // path and payload, so the preview and payload text disappear at once.
                        OutlinedButton(onClick = {
                            viewModel.removeUpiQrCodeImage()
                            upiQrImagePath.value = ""
                            upiQrPayload.value = ""
                        }, content = s.removeQrButtonContent)
                    }
                } else OutlinedButton(onClick = { upiQrLauncher.launch("image/*") }, content = s.chooseQrButtonContent)
                // Writes straight to the view model and does not wait for Save.
                ModernToggle("Dynamic QR with the bill amount", settings.isDynamicUpiQrEnabled) { viewModel.setDynamicUpiQrEnabled(it) }

                SectionHeader("THERMAL PRINTER")
                // Gets the live storeName state, so it sees unsaved edits to the store name.
                PrinterSetupSection(printer, printerManager, storeName)

                SectionHeader("BARCODE SCANNER")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Opens the scanner dialog over this screen. The dialog saves its own settings
                    // when it closes.
                    OutlinedButton(onClick = { showScannerSetup = true }) { Text("Hardware Scanner Setup", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                    OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)) }, content = s.keyboardSettingsButtonContent)
                }

                SectionHeader("SECURITY & WINDOW LOCKS")
                // One toggle per LockedWindow entry. Each change is applied at once through
                // updateWindowLock.
                LockedWindow.entries.forEach { window ->
                    ModernToggle(window.title, viewModel.isWindowLocked(window)) { viewModel.updateWindowLock(window, it) }
                }
                SettingsField(currentPin, { Text("Current PIN") }, keyboardType = KeyboardType.NumberPassword, isSecret = true)
                SettingsField(newPin, { Text("New 6-digit PIN") }, keyboardType = KeyboardType.NumberPassword, isSecret = true)
                // changeSecurityPin reports success as a Boolean. Only on success are both fields
                // cleared. On failure they keep their text so it can be corrected.
                Button(onClick = {
                    if (viewModel.changeSecurityPin(currentPin.value, newPin.value)) {
                        toast("Security PIN changed.")
                        currentPin.value = ""
                        newPin.value = ""
                    } else toast("Wrong current PIN, or the new PIN is not 6 digits.")
                }, colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark), content = s.changePinButtonContent)

                SectionHeader("LICENSE")
                // The licence block is drawn only when licence information is present.
                licenseInfo.value?.let { info ->
                    Text(if (info.isActivated) "${info.tier} • ${info.key ?: ""}" else "${info.tier} • ${info.trialDaysLeft} day(s) left",
                        color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    if (info.customerName.isNotBlank()) Text(info.customerName, color = BentoTextSecondary, fontSize = 12.sp)
                    Text("Expires: ${info.expiresAt}", color = BentoTextSecondary, fontSize = 12.sp)
                    Text("Device: ${info.deviceModel} (${info.deviceId})", color = BentoTextSecondary, fontSize = 11.sp)
                    if (info.isActivated) {
                        // Opens a confirmation instead of unbinding directly. It is disabled while
                        // a deactivation is running.
                        OutlinedButton(onClick = { showUnbindConfirm = true }, enabled = !isDeactivating.value, content = s.unbindButtonContent)
                    } else {
                        SettingsField(licenseKey, `ComposableSingletons$LicenseScreensKt`.`lambda$1260975584`, `ComposableSingletons$LicenseScreensKt`.`lambda$1807368225`)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Passes the trimmed key. Messages from the closure are shown as
                            // toasts. The button is enabled only for a non-blank key.
                            OutlinedButton(onClick = {
                                scope.launch(block = StoreSettingsModalStoreSettingsModalClosure17x1x1(licenseManager, licenseKey.value.trim(), { _, msg -> toast(msg) }, licenseInfo))
                            }, enabled = licenseKey.value.isNotBlank(), content = `ComposableSingletons$LicenseScreensKt`.`lambda$-333176520`)
                            // Opens the server URL with its last path segment removed, so "a/b/c"
                            // becomes "a/b".
                            OutlinedButton(onClick = {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LicenseConfig.getServerUrl(context).substringBeforeLast("/"))))
                            }, content = s.buyLicenseButtonContent)
                        }
                    }
                }
                // The flag is set before launching, so the button disables right away. The closure
                // receives the flag and availableUpdate, which opens the update dialog when it is
                // set.
                OutlinedButton(onClick = {
                    isCheckingUpdate.value = true
                    scope.launch(block = CheckForUpdateAction(licenseManager, context, isCheckingUpdate, availableUpdate))
                }, enabled = !isCheckingUpdate.value) { Text("Check for Updates (v${LicenseConfig.APP_VERSION})", fontSize = 11.sp, fontWeight = FontWeight.Bold) }

                SectionHeader("DATA MANAGEMENT")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Loading the sample catalogue and wiping the data both run at once on tap.
                    Button(onClick = { viewModel.loadDemoCatalog(); toast("Sample catalogue loaded.") },
                        colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark), content = s.loadSampleDataButtonContent)
                    Button(onClick = { viewModel.clearAllStoreData(); toast("All store data wiped.") },
                        colors = ButtonDefaults.buttonColors(containerColor = BentoError), content = s.wipeDataButtonContent)
                }
                // On success a toast names the file, and a share chooser opens for it. Failures go
                // to toast.
                OutlinedButton(onClick = {
                    viewModel.exportCompleteDatabaseBackup({ file ->
                        toast("Backup saved: ${file.name}")
                        // The chooser title is null, so the platform's default chooser title is
                        // used.
                        context.startActivity(Intent.createChooser(BackupRestoreHelper.createShareBackupIntent(context, file), null))
                    }, toast)
                }) { Text("Back Up Database", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons open the same picker and differ only in the mode stored just
                    // before it opens.
                    listOf(RestoreMode.OVERWRITE to "Restore (Replace)", RestoreMode.MERGE to "Restore (Merge)").forEach { (mode, label) ->
                        OutlinedButton(onClick = { restoreMode = mode; restoreLauncher.launch(arrayOf("application/json", "*/*")) }) {
                            Text(label, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
        // Cancel only dismisses. Save runs saveAll, which writes the settings and then dismisses.
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            TextButton(onClick = onDismiss, content = s.cancelButtonContent)
            Button(onClick = saveAll, colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark), content = s.saveButtonContent)
        }
    }

    // The scanner dialog's dismiss callback only clears the flag that shows it.
    if (showScannerSetup) HardwareScannerModal(viewModel) { showScannerSetup = false }
    // Shown while an update result is held. Closing it clears the result, which hides the dialog.
    availableUpdate.value?.let { AppUpdateDialog(it, licenseManager) { availableUpdate.value = null } }
    // Confirming hides this dialog, marks deactivation as running and then launches the closure,
    // which receives the flag and licenseInfo.
    if (showUnbindConfirm) AlertDialog(
        onDismissRequest = { showUnbindConfirm = false },
        title = s.unbindConfirmTitle,
        text = s.unbindConfirmText,
        confirmButton = {
            Button(onClick = {
                showUnbindConfirm = false
                isDeactivating.value = true
                scope.launch(block = StoreSettingsModalStoreSettingsModalClosure19x1x1x1(licenseManager, context, isDeactivating, licenseInfo))
            }, colors = ButtonDefaults.buttonColors(containerColor = BentoError), content = s.unbindConfirmButtonContent)
        },
        dismissButton = { TextButton(onClick = { showUnbindConfirm = false }, content = s.unbindCancelButtonContent) }
    )
    // Shown after a restore with the counts from its summary. Dismissing it or pressing OK clears
    // the summary.
    restoreSummary?.let { summary ->
        AlertDialog(
            onDismissRequest = { restoreSummary = null },
            icon = s.restoreSuccessIcon,
            title = s.restoreSuccessTitle,
            text = {
                Text("${summary.message}\n${summary.productsCount} products, ${summary.transactionsCount} sales, " +
                    "${summary.customersCount} customers, ${summary.expensesCount} expenses.")
            },
            confirmButton = { Button(onClick = { restoreSummary = null }, colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark), content = s.okButtonContent) }
        )
    }
}
