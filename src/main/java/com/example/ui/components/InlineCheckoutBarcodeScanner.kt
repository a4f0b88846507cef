/*
 * Embeds a camera scan area in the register and sends each decoded barcode to
 * PosViewModel.scanBarcode. A repeat of the same code is ignored within 1500 ms of its last
 * accepted read. Each result comes back through a callback and is handled in a coroutine from the
 * composable's scope. That coroutine sets the border flash and hands the session counter, feedback
 * text and flash state to showScanFeedback. All five state holders are remembered, so they start
 * afresh, with a zero count, whenever the scanner enters composition again.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosTextDark
import kotlinx.coroutines.launch
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.TapPosTextMuted

internal val inlineCheckoutFullScreenIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Fullscreen,
        "Full Screen",
        modifier = Modifier.size(17.dp),
        tint = TapPosTextMuted
    )
}

internal val inlineCheckoutCollapseIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.KeyboardArrowUp,
        "Collapse",
        modifier = Modifier.size(18.dp),
        tint = TapPosTextMuted
    )
}

/**
 * Continuous camera scanning inside the register: every code read goes into the cart through
 * [PosViewModel.scanBarcode]; a green flash and the session count confirm each one. The same code
 * is taken again only after a short pause, so one barcode held in view adds one item.
 */
@Composable
fun InlineCheckoutBarcodeScanner(
    viewModel: PosViewModel,
    onCollapse: () -> Unit,
    onFullScreen: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    // Counts scans in this composition only. It is passed to showScanFeedback, which is the only
    // code here that can change it.
    val sessionScannedCount = remember { mutableIntStateOf(0) }
    val lastScanFeedback = remember { mutableStateOf("Point the camera at a barcode") }
    val isScanSuccessFlash = remember { mutableStateOf(false) }
    // lastCode and lastCodeAt hold the most recently accepted code and when it was accepted. The
    // first read always passes, since the current time minus 0 far exceeds 1500 ms.
    val lastCode = remember { mutableStateOf("") }
    val lastCodeAt = remember { mutableLongStateOf(0L) }
    // The border turns green while isScanSuccessFlash is true and otherwise uses the neutral
    // border colour.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(2.dp, if (isScanSuccessFlash.value) TapPosGreen else TapPosBorder)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Live Scan • ${sessionScannedCount.intValue} scanned", modifier = Modifier.weight(1f),
                    color = TapPosTextDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onFullScreen, content = inlineCheckoutFullScreenIcon)
                IconButton(onClick = onCollapse, content = inlineCheckoutCollapseIcon)
            }
            // The camera may report the same code on many frames in a row. The check below turns
            // those repeats into one accepted read per 1500 ms window.
            CameraScanArea(
                onDecoded = { code ->
                    val now = System.currentTimeMillis()
                    if (code != lastCode.value || now - lastCodeAt.longValue > 1500) {
                        // These two values are updated only on accepted reads, so ignored repeats
                        // do not extend the window. For example, a code accepted at t=1000 is
                        // ignored at t=2000 (1000 ms gap) and accepted again at t=2600 (1600 ms
                        // gap). A different code is accepted at once.
                        lastCode.value = code
                        lastCodeAt.longValue = now
                        // The result arrives through a callback rather than a return value. The
                        // state changes are therefore launched in the scope tied to this
                        // composable, which is cancelled when it leaves composition.
                        viewModel.scanBarcode(code) { success, msg ->
                            scope.launch {
                                // Set before calling showScanFeedback, so the border reflects this
                                // result at once: green on success, neutral on failure.
                                isScanSuccessFlash.value = success
                                showScanFeedback(success, msg, sessionScannedCount, lastScanFeedback, isScanSuccessFlash)
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(160.dp)
            )
            // Starts with the camera prompt and afterwards shows whatever text showScanFeedback
            // last wrote.
            Text(lastScanFeedback.value, modifier = Modifier.padding(top = 4.dp), color = TapPosTextDark, fontSize = 11.sp)
        }
    }
}
