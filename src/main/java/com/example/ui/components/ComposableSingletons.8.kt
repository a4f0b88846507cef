package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Each composable lambda is held in a val, so every use shares one instance instead of allocating
 * a new lambda on each recomposition.
 */
object ComposableSingletons {
    // Shared composable content for the top bar buttons and the overflow menu entries.
    object TapPosTopBarKt {
        /**
         * The four top bar icons are drawn in white and carry a content description, so they are
         * visible on the bar and can be announced by screen readers.
         */
        internal val `lambda$433441633`: @Composable () -> Unit = {
            Icon(
                Icons.Default.Home,
                "Home",
                Modifier.size(Dp(21.0f)),
                Color.White
            )
        }

        /**
         * Home and More Options use 21 dp while Register and Settings use 20 dp, so changing one
         * size does not keep the bar uniform.
         */
        internal val `lambda$_2010835354`: @Composable () -> Unit = {
            Icon(
                Icons.Default.ShoppingCart,
                "Register",
                Modifier.size(Dp(20.0f)),
                Color.White
            )
        }

        internal val `lambda$_232929270`: @Composable () -> Unit = {
            Icon(
                Icons.Default.Settings,
                "Settings",
                Modifier.size(Dp(20.0f)),
                Color.White
            )
        }

        internal val `lambda$370326107`: @Composable () -> Unit = {
            Icon(
                Icons.Default.MoreVert,
                "More Options",
                Modifier.size(Dp(21.0f)),
                Color.White
            )
        }

        /**
         * Each menu entry is a text lambda followed by its icon lambda; keep the pairs adjacent
         * and in this order when adding entries.
         */
        internal val `lambda$_732158914`: @Composable () -> Unit = {
            Text("Cash Drawer / Shift")
        }

        /**
         * Menu icons pass null as the content description because the text beside them already
         * names the entry, which avoids a duplicate screen reader announcement.
         */
        internal val `lambda$1521771137`: @Composable () -> Unit = {
            Icon(
                Icons.Default.PointOfSale,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val `lambda$_131111371`: @Composable () -> Unit = {
            Text("Barcode Scanner")
        }

        internal val `lambda$1232150456`: @Composable () -> Unit = {
            Icon(
                Icons.Default.QrCodeScanner,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val `lambda$_390938890`: @Composable () -> Unit = {
            Text("Hardware Scanner (BT/USB)")
        }

        internal val `lambda$972322937`: @Composable () -> Unit = {
            Icon(
                Icons.Default.Bluetooth,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val `lambda$_650766409`: @Composable () -> Unit = {
            Text("Held Orders (Layaway)")
        }

        internal val `lambda$712495418`: @Composable () -> Unit = {
            Icon(
                Icons.Default.PauseCircle,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val `lambda$_910593928`: @Composable () -> Unit = {
            Text("Thermal Printer Setup")
        }

        internal val `lambda$452667899`: @Composable () -> Unit = {
            Icon(
                Icons.Default.Print,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val `lambda$1559138659`: @Composable () -> Unit = {
            Text("Store Configuration")
        }

        internal val `lambda$1710241638`: @Composable () -> Unit = {
            Icon(
                Icons.Default.Storefront,
                null,
                Modifier.size(Dp(18.0f))
            )
        }

        internal val `lambda$_1170421447`: @Composable () -> Unit = {
            Text("About POS")
        }

        internal val `lambda$192840380`: @Composable () -> Unit = {
            Icon(
                Icons.Default.Info,
                null,
                Modifier.size(Dp(18.0f))
            )
        }
    }
}
