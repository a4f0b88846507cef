/*
 * Checks ProductBarcodeScannerModal against a frame source provided through
 * LocalCameraFrameSource: once StandInCamera's pointedAt is set, its Frames hands the analyzer a
 * QR frame. The test waits for the scanned value in the first callback and then for the close
 * callback, which also removes the modal from the composition.
 */
package com.example.ui.components

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The product form's scanner: a code the camera reads goes back to the form, then the modal closes. */
@RunWith(RobolectricTestRunner::class)
class ProductBarcodeScannerModalTest {
    @get:Rule val rule = createComposeRule()
    @Test
    fun productScannerReadsTheStandInCamera() {
        val app: Application = ApplicationProvider.getApplicationContext()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = StandInCamera()
        var got: String? = null
        var closed = false
        rule.setContent { CompositionLocalProvider(LocalCameraFrameSource provides camera) { if (!closed) ProductBarcodeScannerModal({ got = it }) { closed = true } } }
        camera.pointedAt.value = "4006381333931"
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); got != null }
        assertEquals("4006381333931", got)
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); closed }
    }
}
