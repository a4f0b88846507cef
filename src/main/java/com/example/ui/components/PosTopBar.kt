package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TapPosTealDark

/**
 * The teal bar on top of every screen: Home, Register and Settings buttons, the screen's own
 * actions, and the overflow menu.
 */
@Composable
fun TapPosTopBar(
    title: String,
    onHomeClick: () -> Unit,
    onRegisterClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onScannerClick: () -> Unit,
    onCashDrawerClick: () -> Unit,
    additionalActions: @Composable RowScope.() -> Unit = {},
    onHardwareScannerClick: () -> Unit = {},
    onHeldOrdersClick: () -> Unit = {},
    onAboutClick: () -> Unit = {}
) {
    val singletons = ComposableSingletons.TapPosTopBarSingletons
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().height(52.dp).background(TapPosTealDark).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onHomeClick) { singletons.homeIcon() }
        Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.weight(1f))
        additionalActions()
        IconButton(onClick = onRegisterClick) { singletons.registerIcon() }
        IconButton(onClick = onSettingsClick) { singletons.settingsIcon() }
        IconButton(onClick = { menuOpen = true }) { singletons.moreIcon() }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            fun pick(action: () -> Unit) { menuOpen = false; action() }
            DropdownMenuItem(text = singletons.cashDrawerMenuText, onClick = { pick(onCashDrawerClick) }, leadingIcon = singletons.cashDrawerMenuIcon)
            DropdownMenuItem(text = singletons.scannerMenuText, onClick = { pick(onScannerClick) }, leadingIcon = singletons.scannerMenuIcon)
            DropdownMenuItem(text = singletons.hardwareScannerMenuText, onClick = { pick(onHardwareScannerClick) }, leadingIcon = singletons.hardwareScannerMenuIcon)
            DropdownMenuItem(text = singletons.heldOrdersMenuText, onClick = { pick(onHeldOrdersClick) }, leadingIcon = singletons.heldOrdersMenuIcon)
            DropdownMenuItem(text = singletons.printerSetupMenuText, onClick = { pick(onSettingsClick) }, leadingIcon = singletons.printerSetupMenuIcon)
            DropdownMenuItem(text = singletons.storeConfigMenuText, onClick = { pick(onSettingsClick) }, leadingIcon = singletons.storeConfigMenuIcon)
            DropdownMenuItem(text = singletons.aboutMenuText, onClick = { pick(onAboutClick) }, leadingIcon = singletons.aboutMenuIcon)
        }
    }
}
