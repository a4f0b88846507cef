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
    val singletons = ComposableSingletons.TapPosTopBarKt
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().height(52.dp).background(TapPosTealDark).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onHomeClick) { singletons.`lambda$433441633`() }
        Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.weight(1f))
        additionalActions()
        IconButton(onClick = onRegisterClick) { singletons.`lambda$_2010835354`() }
        IconButton(onClick = onSettingsClick) { singletons.`lambda$_232929270`() }
        IconButton(onClick = { menuOpen = true }) { singletons.`lambda$370326107`() }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            fun pick(action: () -> Unit) { menuOpen = false; action() }
            DropdownMenuItem(text = singletons.`lambda$_732158914`, onClick = { pick(onCashDrawerClick) }, leadingIcon = singletons.`lambda$1521771137`)
            DropdownMenuItem(text = singletons.`lambda$_131111371`, onClick = { pick(onScannerClick) }, leadingIcon = singletons.`lambda$1232150456`)
            DropdownMenuItem(text = singletons.`lambda$_390938890`, onClick = { pick(onHardwareScannerClick) }, leadingIcon = singletons.`lambda$972322937`)
            DropdownMenuItem(text = singletons.`lambda$_650766409`, onClick = { pick(onHeldOrdersClick) }, leadingIcon = singletons.`lambda$712495418`)
            DropdownMenuItem(text = singletons.`lambda$_910593928`, onClick = { pick(onSettingsClick) }, leadingIcon = singletons.`lambda$452667899`)
            DropdownMenuItem(text = singletons.`lambda$1559138659`, onClick = { pick(onSettingsClick) }, leadingIcon = singletons.`lambda$1710241638`)
            DropdownMenuItem(text = singletons.`lambda$_1170421447`, onClick = { pick(onAboutClick) }, leadingIcon = singletons.`lambda$192840380`)
        }
    }
}
