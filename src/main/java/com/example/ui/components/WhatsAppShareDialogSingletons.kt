/*
 * Holds a share dialog's fixed slot content as composable lambdas created once in an object, so
 * each use passes the same instances: close icon, phone field label, placeholder and leading icon,
 * and the share button's row. None takes parameters, so a change here shows everywhere they are
 * used.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoTextSecondary

/**
 * Shared composable lambdas for the share dialog's icons, labels and share button content.
 */
internal object WhatsAppShareDialogSingletons {
    /**
     * Only this icon has a content description. The phone and share icons pass null, so screen
     * readers skip them.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary)
}

    val mobileNumberLabel: @Composable () -> Unit = {
        Text(text = "Customer Mobile Number")
}

    /**
     * Gives a ten-digit form and a country-code form as examples; it does no formatting itself.
     */
    val mobileNumberPlaceholder: @Composable () -> Unit = {
        Text(text = "e.g. 9876543210 or +919876543210")
}

    val phoneIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(18.dp), tint = WhatsAppDarkGreen)
}

    /**
     * RowScope receiver fits a button's content slot. The 6 dp spacer separates the 16 dp icon
     * from the bold 12 sp label.
     */
    val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Share to Any App / Group", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

}
