package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TapPosTealDark

/**
 * Holds only content that reads no state and takes no parameters, which is why each block can be
 * built once and reused; anything needing state or arguments has to stay at the call site instead.
 */
object ComposableSingletons {
    // Shared, state-free content blocks used by ProductCameraCaptureModal.
    object ProductCameraCaptureModalKt {
        /**
         * Centres a 60 dp filled circle in whatever bounds it is given; with fillMaxSize the
         * circle sits in the middle of the parent's full area, not at its top-left.
         */
        private val lambdaN1861161580: @Composable () -> Unit = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(TapPosTealDark, CircleShape)
                )
            }
        }

        private val lambda4490253: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.FlipCameraAndroid,
                contentDescription = "Flip Camera",
                tint = androidx.compose.ui.graphics.Color.White
            )
        }

        /**
         * Text is drawn at 90% opacity, slightly softer than the pure white used for labels
         * elsewhere in this object.
         */
        private val lambdaN1140170806: @Composable () -> Unit = {
            Text(
                text = "Tap screen to focus",
                color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }

        /**
         * Same content as lambdaN744648728; the two are separate instances, so changing one leaves
         * the other untouched.
         */
        private val lambda1433560392: @Composable () -> Unit = {
            Icon(Icons.Default.Close, "Close", tint = androidx.compose.ui.graphics.Color.White)
        }

        /**
         * RowScope receiver means this block only runs as the content of a Row-based slot; the
         * icon has no description because the text beside it already names the action.
         */
        private val lambdaN400779934: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                tint = androidx.compose.ui.graphics.Color.White,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "Use This Photo",
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp
            )
        }

        /**
         * Text colour is set to white here, unlike "Use This Photo", which takes its colour from
         * the enclosing slot.
         */
        private val lambdaN39070748: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
                tint = androidx.compose.ui.graphics.Color.White,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "Retake",
                color = androidx.compose.ui.graphics.Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp
            )
        }

        private val lambdaN744648728: @Composable () -> Unit = {
            Icon(Icons.Default.Close, "Close", tint = androidx.compose.ui.graphics.Color.White)
        }

        private val lambdaN523208342: @Composable () -> Unit = {
            Text(
                text = "Preview Product Photo",
                color = androidx.compose.ui.graphics.Color.White,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
            )
        }

        private val lambda1168034672: @Composable RowScope.() -> Unit = {
            Text("Cancel", color = androidx.compose.ui.graphics.Color.White)
        }

        private val lambdaN490635598: @Composable RowScope.() -> Unit = {
            Text("Grant Permission", fontWeight = FontWeight.Bold)
        }

        /**
         * Each accessor hands back the one instance held in its private property, so every caller
         * gets the same lambda object across recompositions; callers that compare content lambdas
         * by identity see no change and can skip work. The backquoted names keep a leading minus
         * where the private name uses N, so the two sets line up one to one.
         */
        internal val `lambda$-1861161580`: @Composable () -> Unit
            get() = lambdaN1861161580
        internal val `lambda$-1140170806`: @Composable () -> Unit
            get() = lambdaN1140170806
        internal val `lambda$-523208342`: @Composable () -> Unit
            get() = lambdaN523208342
        internal val `lambda$-744648728`: @Composable () -> Unit
            get() = lambdaN744648728
        internal val `lambda$-39070748`: @Composable RowScope.() -> Unit
            get() = lambdaN39070748
        internal val `lambda$-400779934`: @Composable RowScope.() -> Unit
            get() = lambdaN400779934
        internal val `lambda$-490635598`: @Composable RowScope.() -> Unit
            get() = lambdaN490635598
        internal val `lambda$1168034672`: @Composable RowScope.() -> Unit
            get() = lambda1168034672
        internal val `lambda$1433560392`: @Composable () -> Unit
            get() = lambda1433560392
        internal val `lambda$4490253`: @Composable () -> Unit
            get() = lambda4490253
    }
}
