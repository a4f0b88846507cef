/*
 * Turns each tap on a pointer input scope into a CameraX focus and metering request at the tapped
 * point. The tap position is stored first, even when no preview view exists.
 */
package com.example.ui.components

import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import java.util.concurrent.TimeUnit

suspend fun tapToFocus(
    scope: PointerInputScope,
    tapOffset: MutableState<Offset?>,
    previewViewInstance: MutableState<PreviewView?>,
    camera: MutableState<Camera?>,
) {
    // Loops while the pointer scope is active, so this call does not return while taps are
    // handled.
    scope.detectTapGestures { offset ->
        tapOffset.value = offset
        previewViewInstance.value?.let { pv ->
            try {
                val meteringPoint = pv.meteringPointFactory.createPoint(offset.x, offset.y)
                // Requests autofocus and auto exposure together, and the camera drops the point
                // after 2500 ms.
                val action = FocusMeteringAction.Builder(
                    meteringPoint,
                    FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE
                )
                    .setAutoCancelDuration(2500, TimeUnit.MILLISECONDS)
                    .build()
                // With no camera set, the tap is recorded but nothing is sent.
                camera.value?.cameraControl?.startFocusAndMetering(action)
            } catch (e: Exception) {
                // Errors are printed, so one bad tap does not stop tap handling.
                e.printStackTrace()
            }
        }
    }
}
