/*
 * Turns camera frames into barcode text and hands the first usable code to the view model. The
 * scanner composables read their frames from a swappable frame source, by default the back camera
 * through CameraX, which feeds each frame to a ZXing analyzer on its own thread. Decoded text goes
 * back through the composition's coroutine scope to the modal, where a handled flag lets only one
 * code through, whether it came from the camera or was typed. After that, the text goes to
 * PosViewModel.scanBarcode and the modal closes.
 */
package com.example.ui.components

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.bentoTextFieldColors
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/** Where the scanners get their frames: the device camera, shown as a preview behind [analyzer]. */
interface CameraFrameSource {
    /**
     * Implementations must pass every frame to the analyzer and fill the given modifier's area
     * with whatever preview they show.
     */
    @Composable
    fun Frames(analyzer: ImageAnalysis.Analyzer, modifier: Modifier)
}

/** The frame source of the scanners; the device camera unless a caller provides another. */
val LocalCameraFrameSource = staticCompositionLocalOf<CameraFrameSource> { CameraXFrameSource }

/** The back camera through CameraX: a preview with tap-to-focus, and each frame handed to the analyzer. */
object CameraXFrameSource : CameraFrameSource {
    /**
     * Creates an ImageAnalysis use case only when the analyzer instance changes, so recompositions
     * with the same analyzer keep the same use case and executor.
     */
    @Composable
    override fun Frames(analyzer: ImageAnalysis.Analyzer, modifier: Modifier) {
        val analysis = remember(analyzer) {
            // KEEP_ONLY_LATEST means frames that arrive while one is still being analyzed are
            // dropped, except the newest one.
            ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                .also { it.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer) }
        }
        // The use case is passed to CameraPreview together with the back-facing lens selector.
        CameraPreview(analysis, CameraSelector.LENS_FACING_BACK, modifier)
    }
}

/** Reads 1D/2D barcodes from the luminance plane of each camera frame with ZXing. */
class BarcodeFrameAnalyzer(private val onDecoded: (String) -> Unit) : ImageAnalysis.Analyzer {
    /**
     * One reader is reused for every frame; it is reset after each attempt so no state carries
     * over to the next frame.
     */
    private val reader = MultiFormatReader()

    /**
     * Runs on the analysis executor's thread, not the main thread.
     */
    override fun analyze(image: ImageProxy) {
        try {
            // The first plane holds the luminance bytes, which is all that ZXing needs.
            val plane = image.planes[0]
            // Reads through a duplicate rewound to the start, so the image's own buffer position
            // is left untouched.
            val buffer = plane.buffer.duplicate().also { it.rewind() }
            val data = ByteArray(buffer.remaining()).also { buffer.get(it) }
            // The data width is the row stride, not the image width, because rows can carry
            // padding. For example, a 640-wide frame with a stride of 704 is cropped back to 640
            // columns, and the 64 padding bytes of each row are skipped.
            val source = PlanarYUVLuminanceSource(data, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            val text = try {
                // Frames with no readable code make ZXing throw, and that exception becomes null,
                // so most frames end here quietly.
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: Exception) {
                null
            } finally {
                reader.reset()
            }
            if (!text.isNullOrBlank()) onDecoded(text)
        } finally {
            // The frame is always closed, even if decoding throws, because CameraX will not
            // deliver the next frame until this one is closed.
            image.close()
        }
    }
}

/**
 * The camera area of a scanner: the frame source once camera access is granted, else the button
 * that asks for it. Each decoded code goes to [onDecoded].
 */
@Composable
internal fun CameraScanArea(onDecoded: (String) -> Unit, modifier: Modifier) {
    // Until access is granted, no frame source is composed and the camera is not started.
    val (granted, requestPermission) = rememberCameraPermission()
    // The analyzer is built once but reads the latest onDecoded each time, so a new callback
    // lambda does not rebuild the analyzer or its ImageAnalysis.
    val currentOnDecoded by rememberUpdatedState(onDecoded)
    val analyzer = remember { BarcodeFrameAnalyzer { currentOnDecoded(it) } }
    Surface(modifier = modifier, shape = RoundedCornerShape(14.dp), color = Color.Black) {
        if (granted) {
            LocalCameraFrameSource.current.Frames(analyzer, Modifier.fillMaxSize())
        } else {
            Box(contentAlignment = Alignment.Center) {
                Button(
                    onClick = requestPermission,
                    content = BarcodeScannerModalSingletons.grantCameraButtonContent
                )
            }
        }
    }
}

/**
 * Camera barcode scanner with a typed entry: the first code read, or the text added by hand, is
 * handed to [PosViewModel.scanBarcode] and the modal closes.
 */
@Composable
fun BarcodeScannerModal(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var manualCode by remember { mutableStateOf("") }
    var handled by remember { mutableStateOf(false) }
    val lastMessage by viewModel.lastScanStatusMessage.collectAsState()
    // The scan result callback is left empty; feedback reaches the user through
    // lastScanStatusMessage instead.
    val onBarcodeScanned: (String) -> Unit = { code -> viewModel.scanBarcode(code) { _, _ -> } }
    // Camera decodes and the Add button both pass through here. The first non-blank code sets
    // handled, and every later code, including repeated decodes of the same barcode, is ignored.
    val complete: (String) -> Unit = { raw ->
        if (!handled && raw.isNotBlank()) {
            handled = true
            scope.launch { completeBarcodeScan(onBarcodeScanned, raw, onDismiss) }
        }
    }
    // Turning off the platform default width lets the surface below take 90% of the screen width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth(0.9f), shape = RoundedCornerShape(20.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Scan Barcode / QR", modifier = Modifier.weight(1f), color = BentoTextPrimary,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onDismiss, content = BarcodeScannerModalSingletons.closeIcon)
                }
                // Decodes arrive on the analyzer thread, so they are relaunched in the modal's
                // scope and the handled check and update run there.
                CameraScanArea(onDecoded = { scope.launch { complete(it) } }, modifier = Modifier.fillMaxWidth().height(220.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = manualCode,
                        onValueChange = { manualCode = it },
                        label = BarcodeScannerModalSingletons.manualEntryLabel,
                        colors = bentoTextFieldColors(),
                        modifier = Modifier.weight(1f)
                    )
                    // Disabled once a code has been handled, so a typed code cannot follow a
                    // scanned one.
                    Button(
                        onClick = { complete(manualCode) },
                        enabled = manualCode.isNotBlank() && !handled,
                        content = BarcodeScannerModalSingletons.addButtonContent
                    )
                }
                // Shows the view model's latest scan status, which persists across modal openings
                // as long as the view model keeps it.
                lastMessage?.let { Text(it, color = BentoPrimaryDark, fontSize = 12.sp) }
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = BentoSurfaceVariant,
                    border = BorderStroke(1.dp, BentoBorder),
                    content = BarcodeScannerModalSingletons.supportedFormatsHelp
                )
            }
        }
    }
}
