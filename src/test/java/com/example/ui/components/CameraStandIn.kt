// Stand-in for the device camera (tests only): Robolectric has no camera, so this frame source
// shows the scanners a frame holding a QR code of the text it is pointed at, as a camera would.
package com.example.ui.components

import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StandInCamera : CameraFrameSource {
    /** The text of the code in front of the camera; null while it sees none. */
    val pointedAt = mutableStateOf<String?>(null)

    @Composable
    override fun Frames(analyzer: ImageAnalysis.Analyzer, modifier: Modifier) {
        val text = pointedAt.value
        LaunchedEffect(analyzer, text) { if (text != null) withContext(Dispatchers.Default) { analyzer.analyze(LuminanceFrame(text)) } }
        Box(modifier)
    }
}

/** One grey-scale frame (the Y plane of a YUV image) of a QR code, 240 pixels square. */
private class LuminanceFrame(text: String) : ImageProxy {
    private val size = 240
    private val luminance = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size).let { m ->
        ByteArray(size * size) { i -> if (m[i % size, i / size]) 0 else 255.toByte() }
    }
    private var crop = Rect(0, 0, size, size)

    override fun close() = Unit
    override fun getCropRect() = crop
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, size, size) }
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getHeight() = size
    override fun getWidth() = size
    override fun getImage() = null
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = size
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
    })
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun getSensorToBufferTransformMatrix() = Matrix()
        override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
    }
}
