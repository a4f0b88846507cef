package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/**
 * Top-level val, so every caller shares one lambda instance instead of building a new one.
 */
internal val heldOrdersCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary)
}

internal val heldOrdersEmptyContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("⏸️", fontSize = 36.sp)
        Spacer(modifier = Modifier.height(8.dp))
        Text("No Parked Tickets", color = BentoTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Alignment.CenterHorizontally only centres the Text box; TextAlign.Center is still needed
        // so the wrapped lines of this sentence are centred too.
        Text(
            text = "You can hold any active cart using the 'Hold' button in Checkout.",
            color = BentoTextSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Icon-only control, so "Discard" is the only label accessibility services can announce for it.
 */
internal val heldOrdersDiscardIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = "Discard",
        tint = BentoError,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * The RowScope receiver means this can only be invoked as Row-scoped content, such as a Button
 * body. The icon has no description because the text after it already labels the button.
 */
internal val heldOrdersRecallButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text("Recall Ticket", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
