/*
 * Decides whether the device may use the POS app and, once it may, hosts the whole POS interface.
 * MainAppContent keeps the licence state in remembered holders. The startup check, the gate's
 * buttons and the trial banner's activation all receive these holders, and appAccessState picks
 * between LicenseGateScreen and PosAppShell on every recomposition. PosAppShell works only from
 * the view model's flows: the current destination, the pending security target and one flag or
 * value per dialog. Navigating or opening a dialog is therefore done by changing a view model
 * value, and FlaggedDialog clears a dialog's flag when that dialog is dismissed.
 */
package com.example

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.license.AppAccessState
import com.example.license.LicenseConfig
import com.example.license.LicenseManager
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.SecurityTarget
import com.example.ui.components.TapPosTopBar
import com.example.ui.components.`ComposableSingletons$LicenseScreensKt`
import com.example.ui.components.AddExpenseDialog
import com.example.ui.components.BarcodeScannerModal
import com.example.ui.components.CashDrawerModal
import com.example.ui.components.CustomerSelectionModal
import com.example.ui.components.HardwareScannerModal
import com.example.ui.components.HeldOrdersModal
import com.example.ui.components.QuickItemDialog
import com.example.ui.components.ReceiptDialog
import com.example.ui.screens.CheckoutScreen
import com.example.ui.screens.GoodsStockScreen
import com.example.ui.screens.HomeDashboard
import com.example.ui.screens.PaymentListScreen
import com.example.ui.screens.ProductEditorDialog
import com.example.ui.screens.ProfitLossScreen
import com.example.ui.screens.SalesReportScreen
import com.example.ui.screens.StatisticsScreen
import com.example.ui.screens.StoreSettingsScreen
import com.example.ui.screens.navigateCheckout
import com.example.ui.screens.navigateHome
import com.example.ui.screens.openCashDrawerModal
import com.example.ui.screens.openScannerModal
import com.example.ui.screens.openSettings
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Root of the app: the licence gate first, and the POS shell once access is granted. An activated
 * licence is verified before the trial is checked, so a licensed device is not sent to the trial.
 */
@Composable
fun MainAppContent(viewModel: PosViewModel) {
    // The context is needed both to build LicenseManager and to start the browser intent from the
    // portal button.
    val context = LocalContext.current
    // remember keeps one LicenseManager for the life of this composable; without it every
    // recomposition would construct a new one.
    val licenseManager = remember { LicenseManager(context) }
    val scope = rememberCoroutineScope()
    val isCheckingLicense = remember { mutableStateOf(true) }
    val licenseErrorMessage = remember { mutableStateOf<String?>(null) }
    // Starts Locked, so the gate is drawn rather than the shell until some path writes Granted.
    val appAccessState = remember { mutableStateOf<AppAccessState>(AppAccessState.Locked) }
    val trialDaysRemaining = remember { mutableIntStateOf(0) }
    val showTrialBanner = remember { mutableStateOf(false) }
    val startupCheck = MainActivityMainAppContentClosure3x1x1(
        licenseManager, isCheckingLicense, licenseErrorMessage, appAccessState, trialDaysRemaining, showTrialBanner
    )

    // The Unit key runs this effect once, when MainAppContent enters composition, and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        // A licence is verified before any trial logic runs. isActivated is read a second time
        // after verify() returns, so access is granted only if the device still counts as
        // activated after verification. Any false result falls through to the startup check.
        if (licenseManager.isActivated && licenseManager.verify() && licenseManager.isActivated) {
            isCheckingLicense.value = false
            // Writing Granted switches the when below to the shell; showTrialBanner stays false on
            // this path, so no banner is shown.
            appAccessState.value = AppAccessState.Granted
        } else {
            // this is the effect's own CoroutineScope, so the check runs inside the effect and is
            // cancelled if MainAppContent leaves composition.
            startupCheck(this)
        }
    }

    // Every state other than Granted, TrialExpired and Locked included, lands on the gate screen.
    when (appAccessState.value) {
        AppAccessState.Granted -> Column(Modifier.fillMaxSize()) {
            if (showTrialBanner.value) {
                // Each activation from the banner is launched in this composable's scope with the
                // key and the banner's result callback. appAccessState is handed to that block as
                // well, so the outcome can change the root screen.
                TrialBanner(trialDaysRemaining.intValue) { key, onResult ->
                    scope.launch(block = MainActivityMainAppContentClosure17x1x1(licenseManager, key, onResult, appAccessState))
                }
            }
            // The shell is composed under the optional banner in the same column.
            PosAppShell(viewModel)
        }
        else -> LicenseGateScreen(
            state = appAccessState.value,
            isChecking = isCheckingLicense.value,
            errorMessage = licenseErrorMessage.value,
            onContinueTrial = { scope.launch(block = startupCheck) },
            onActivate = { key -> scope.launch(block = MainActivityMainAppContentClosure5x1x1(licenseManager, key, isCheckingLicense, licenseErrorMessage, appAccessState)) },
            onOpenPortal = { openInBrowser(context, licenseManager.getServerUrl().substringBeforeLast("/")) }
        )
    }
}

/**
 * Opens a URL with an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK allows the start from a context
 * that may not be an activity. Callers first strip the last path segment with
 * substringBeforeLast("/"), which turns "a/b/c" into "a/b" and returns a string with no slash
 * unchanged.
 */
private fun openInBrowser(context: android.content.Context, url: String) {
    try {
        // An exception is turned into a short toast, so a missing browser does not crash the gate.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        Toast.makeText(context, "No browser available", Toast.LENGTH_SHORT).show()
    }
}

/**
 * The screen shown while access is not granted: the trial state or its refusal, the key form and
 * the links to the licence portal.
 */
@Composable
private fun LicenseGateScreen(
    state: AppAccessState,
    isChecking: Boolean,
    errorMessage: String?,
    onContinueTrial: () -> Unit,
    onActivate: (String) -> Unit,
    onOpenPortal: () -> Unit
) {
    // texts supplies the composable lambdas used as fixed labels and button contents, referred to
    // by name only.
    val texts = `ComposableSingletons$LicenseScreensKt`
    // showKeyForm and key survive recompositions caused by isChecking or errorMessage changing,
    // but reset if the gate leaves composition.
    var showKeyForm by remember { mutableStateOf(false) }
    var key by remember { mutableStateOf("") }
    // The license_gate test tag lets UI tests find this screen.
    Box(Modifier.fillMaxSize().background(BentoBackground).testTag("license_gate"), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(16.dp), color = BentoSurface, shadowElevation = 4.dp,
            modifier = Modifier.widthIn(max = 460.dp).padding(16.dp)) {
            // verticalScroll keeps the buttons reachable on short screens once the key form
            // expands the column.
            Column(Modifier.padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Inventory & POS", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
                Text("Version ${LicenseConfig.APP_VERSION}", fontSize = 12.sp, color = BentoTextSecondary)
                // The is check smart-casts state, so message is read only from a TrialExpired
                // state.
                if (state is AppAccessState.TrialExpired) {
                    Text(state.message, color = BentoError, fontWeight = FontWeight.SemiBold)
                }
                // A null message draws nothing, so no empty error line takes up space.
                errorMessage?.let { Text(it, color = BentoError, fontSize = 13.sp) }
                Surface(color = BentoPrimaryContainer, shape = RoundedCornerShape(10.dp)) { texts.`lambda$-1737940499`() }
                if (isChecking) {
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
                // Disabled during a check, so a second check cannot be launched on top of a
                // running one.
                Button(onClick = onContinueTrial, enabled = !isChecking, modifier = Modifier.fillMaxWidth(), content = texts.`lambda$338859002`)
                // This toggle stays enabled during a check; it only shows or hides the form and
                // keeps the typed key.
                OutlinedButton(onClick = { showKeyForm = !showKeyForm }, modifier = Modifier.fillMaxWidth(), content = texts.`lambda$-1751801162`)
                if (showKeyForm) {
                    OutlinedTextField(
                        value = key,
                        onValueChange = { key = it },
                        label = texts.`lambda$55917436`,
                        placeholder = texts.`lambda$788092891`,
                        leadingIcon = texts.`lambda$1520268346`,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The key is trimmed before it is passed on, so pasted spaces or newlines are
                    // not sent. An empty field is still passed, because no check happens here.
                    TextButton(onClick = { onActivate(key.trim()) }, enabled = !isChecking, content = texts.`lambda$-333176520`)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both portal buttons call the same onOpenPortal and so open the same address;
                    // only their contents differ.
                    TextButton(onClick = onOpenPortal, content = texts.`lambda$24588984`)
                    TextButton(onClick = onOpenPortal, content = texts.`lambda$-880881937`)
                }
            }
        }
    }
}

/**
 * Trial days left, with the activation dialog that reports through a callback.
 */
@Composable
private fun TrialBanner(daysLeft: Int, onActivate: (String, (Boolean, String) -> Unit) -> Unit) {
    val texts = `ComposableSingletons$LicenseScreensKt`
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(false) }
    var key by remember { mutableStateOf("") }
    // Holds the last message from the activation callback. It is not cleared when the dialog
    // closes, so a reopened dialog still shows it.
    var resultMessage by remember { mutableStateOf<String?>(null) }
    Row(
        Modifier.fillMaxWidth().background(BentoPrimaryContainer).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text take the free width and pushes the activate button to the end
        // of the row.
        Text("Free trial: $daysLeft day(s) left", color = BentoPrimaryDark, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        TextButton(onClick = { showDialog = true }, content = texts.`lambda$-333176520`)
    }
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Activate License", modifier = Modifier.weight(1f))
                    // The close icon only hides the dialog, the same as tapping outside it; the
                    // typed key is kept.
                    IconButton(onClick = { showDialog = false }, content = texts.`lambda$-1059939971`)
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = key, onValueChange = { key = it }, label = texts.`lambda$1260975584`,
                        placeholder = texts.`lambda$1807368225`, singleLine = true)
                    resultMessage?.let { Text(it, fontSize = 12.sp, color = BentoTextSecondary) }
                    // This link reads the server URL from LicenseConfig with the context, while
                    // the gate reads it through LicenseManager.getServerUrl(); both strip the last
                    // segment the same way.
                    TextButton(onClick = { openInBrowser(context, LicenseConfig.getServerUrl(context).substringBeforeLast("/")) }, content = texts.`lambda$1080610041`)
                }
            },
            confirmButton = {
                Button(onClick = {
                    onActivate(key.trim()) { success, message ->
                        resultMessage = message
                        // The message is stored whatever the result. Only success closes the
                        // dialog, so after a failure the dialog stays open with the message and
                        // the key for correction.
                        if (success) showDialog = false
                    }
                }, content = texts.`lambda$-298397709`)
            }
        )
    }
}

/**
 * The POS shell behind the gate: top bar, the screen of the current destination, the PIN prompt of
 * a locked window and the dialogs raised by the view model's flags.
 */
@Composable
fun PosAppShell(viewModel: PosViewModel) {
    // collectAsState recomposes the shell each time the view model emits a new destination.
    val destination by viewModel.currentDestination.collectAsState()
    val pendingTarget by viewModel.pendingSecurityTarget.collectAsState()
    // The about dialog is local UI state, kept outside the view model.
    var showAbout by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        // The sales report is drawn without the top bar.
        if (destination != PosNavigationDestination.SALES_REPORT) {
            // Home, register, settings, scanner and cash drawer go through helper functions that
            // take the view model. The hardware scanner and held orders buttons set their flags
            // directly.
            TapPosTopBar(
                title = destinationTitle(destination),
                onHomeClick = { navigateHome(viewModel) },
                onRegisterClick = { navigateCheckout(viewModel) },
                onSettingsClick = { openSettings(viewModel) },
                onScannerClick = { openScannerModal(viewModel) },
                onCashDrawerClick = { openCashDrawerModal(viewModel) },
                onHardwareScannerClick = { viewModel.showHardwareScannerModal.value = true },
                onHeldOrdersClick = { viewModel.showHeldOrdersModal.value = true },
                onAboutClick = { showAbout = true }
            )
        }
        // weight(1f) gives the current screen the height the top bar leaves over.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Adding a destination needs a branch here and in destinationTitle, whose when is an
            // expression that must cover every value.
            when (destination) {
                PosNavigationDestination.HOME -> HomeDashboard(viewModel)
                PosNavigationDestination.CHECKOUT -> CheckoutScreen(viewModel)
                PosNavigationDestination.GOODS_STOCK -> GoodsStockScreen(viewModel)
                PosNavigationDestination.PAYMENT_LIST -> PaymentListScreen(viewModel)
                PosNavigationDestination.SALES_REPORT -> SalesReportScreen(viewModel)
                PosNavigationDestination.PROFIT -> ProfitLossScreen(viewModel)
                PosNavigationDestination.STATISTICS -> StatisticsScreen(viewModel)
                // Closing settings clears the settings flag first and then pops back to the
                // previous destination.
                PosNavigationDestination.SETTINGS -> StoreSettingsScreen(viewModel) {
                    viewModel.showStoreSettingsModal.value = false
                    viewModel.navigateBack()
                }
            }
        }
    }
    // The dialogs are composed after the column and outside the destination switch, so an open
    // dialog stays up when the screen under it changes.
    FlaggedDialog(viewModel.showHardwareScannerModal) { HardwareScannerModal(viewModel, it) }
    FlaggedDialog(viewModel.showScannerModal) { BarcodeScannerModal(viewModel, it) }
    FlaggedDialog(viewModel.showHeldOrdersModal) { HeldOrdersModal(viewModel, it) }
    FlaggedDialog(viewModel.showCustomerModal) { CustomerSelectionModal(viewModel, it) }
    // The editor opens for an existing product or for a new one.
    val editing by viewModel.showAddEditProductDialog.collectAsState()
    val creating by viewModel.isCreatingNewProduct.collectAsState()
    // editing is passed through, so while only creating the editor receives null. Dismissing
    // clears both values, so neither one keeps the dialog open.
    if (editing != null || creating) ProductEditorDialog(viewModel, editing) {
        viewModel.showAddEditProductDialog.value = null
        viewModel.isCreatingNewProduct.value = false
    }
    FlaggedDialog(viewModel.showCashDrawerModal) { CashDrawerModal(viewModel, it) }
    FlaggedDialog(viewModel.showAddExpenseDialog) { AddExpenseDialog(viewModel, it) }
    FlaggedDialog(viewModel.showQuickItemModal) { QuickItemDialog(viewModel, it) }
    val receipt by viewModel.completedReceipt.collectAsState()
    val receiptItems by viewModel.receiptItems.collectAsState()
    // The receipt dialog is shown while completedReceipt holds a value; its close callback sets it
    // back to null.
    receipt?.let { ReceiptDialog(it, receiptItems, viewModel) { viewModel.completedReceipt.value = null } }
    // Stays on screen for as long as the view model keeps a pending target; clearing that target
    // is left to the view model calls made from the dialog.
    pendingTarget?.let { SecurityPinDialog(it, viewModel) }
    // The about dialog shows the same version constant as the gate screen.
    if (showAbout) {
        AlertDialog(
            onDismissRequest = { showAbout = false },
            title = { Text("Inventory & POS") },
            text = { Text("Version ${LicenseConfig.APP_VERSION}") },
            confirmButton = { TextButton(onClick = { showAbout = false }) { Text("OK") } }
        )
    }
}

/** Shows [dialog] while [flag] is set; the dialog's dismiss clears the flag. */
@Composable
private fun FlaggedDialog(flag: MutableStateFlow<Boolean>, dialog: @Composable (onDismiss: () -> Unit) -> Unit) {
    // The dialog is composed only while the flag is true. Its dismiss callback writes false, and
    // the next composition removes it.
    if (flag.collectAsState().value) dialog { flag.value = false }
}

private fun destinationTitle(destination: PosNavigationDestination): String = when (destination) {
    PosNavigationDestination.HOME -> "Home"
    PosNavigationDestination.CHECKOUT -> "Register"
    PosNavigationDestination.GOODS_STOCK -> "Goods & Stock"
    PosNavigationDestination.PAYMENT_LIST -> "Transactions"
    PosNavigationDestination.SALES_REPORT -> "Sales Report"
    PosNavigationDestination.PROFIT -> "Profit & Loss"
    PosNavigationDestination.STATISTICS -> "Statistics"
    PosNavigationDestination.SETTINGS -> "Settings"
}

/**
 * Asks for the security PIN of a locked window; a wrong PIN is refused and the prompt stays.
 */
@Composable
private fun SecurityPinDialog(target: SecurityTarget, viewModel: PosViewModel) {
    // remember(target) resets the PIN and the error when a different window asks for unlocking, so
    // digits typed for one target are not carried to another.
    var pin by remember(target) { mutableStateOf("") }
    var isWrong by remember(target) { mutableStateOf(false) }
    // Unlock asks verifySecurityPin; a match calls onSecurityPinVerified. Tapping outside the
    // dialog and pressing Cancel both call dismissSecurityPrompt.
    AlertDialog(
        onDismissRequest = { viewModel.dismissSecurityPrompt() },
        title = { Text("Locked: ${target.displayName}") },
        text = {
            Column {
                Text("Enter the security PIN to open this window.", fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it; isWrong = false },
                    label = { Text("PIN") },
                    singleLine = true,
                    isError = isWrong,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.testTag("security_pin")
                )
                if (isWrong) Text("Incorrect PIN", color = BentoError, fontSize = 12.sp)
            }
        },
        confirmButton = {
            Button(onClick = {
                if (viewModel.verifySecurityPin(pin)) viewModel.onSecurityPinVerified() else isWrong = true
            }) { Text("Unlock") }
        },
        dismissButton = { TextButton(onClick = { viewModel.dismissSecurityPrompt() }) { Text("Cancel") } }
    )
}
