/*
 * Builds a fixed list of seven tiles, each pairing a label, a navigation destination and an icon
 * lambda, and lays them out in a grid that fills the screen. A tap hands the tile's destination to
 * the view model, and the grid keeps no state of its own. What appears next therefore depends only
 * on how the view model handles the request.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.components.TapPosAccountingIcon
import com.example.ui.components.TapPosCheckoutIcon
import com.example.ui.components.TapPosGoodsStockIcon
import com.example.ui.components.TapPosReportIcon
import com.example.ui.components.TapPosSettingsIcon
import com.example.ui.components.TapPosStatisticsIcon
import com.example.ui.theme.TapPosBg
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosSurface
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark

/**
 * The icon is a composable lambda rather than a value, so each tile can call a different icon
 * composable, or a tinted material Icon, inside the tile's column.
 */
private class HomeTile(val label: String, val destination: PosNavigationDestination, val icon: @Composable () -> Unit)

/**
 * Home dashboard (destination HOME): one tile per window, drawn with the TapPos icons. Settings
 * goes through requestOpenSettings, every other tile through navigateTo, so window locks apply.
 */
@Composable
fun HomeDashboard(viewModel: PosViewModel) {
    /**
     * Not wrapped in remember, so the list is rebuilt on every recomposition. Its order is the
     * grid order, left to right and then row by row. Every icon uses 64 dp so the tiles line up.
     */
    val tiles = listOf(
        HomeTile("Register", PosNavigationDestination.CHECKOUT) { TapPosCheckoutIcon(iconSize = 64.dp) },
        HomeTile("Goods & Stock", PosNavigationDestination.GOODS_STOCK) { TapPosGoodsStockIcon(iconSize = 64.dp) },
        HomeTile("Transactions", PosNavigationDestination.PAYMENT_LIST) {
            // The null content description leaves the icon to accessibility services as
            // decoration, because the label below names the tile. The tint is set explicitly
            // because a material Icon otherwise takes the surrounding content colour.
            Icon(Icons.Filled.ReceiptLong, null, Modifier.size(64.dp), tint = TapPosTealDark)
        },
        HomeTile("Sales Report", PosNavigationDestination.SALES_REPORT) { TapPosReportIcon(iconSize = 64.dp) },
        HomeTile("Statistics", PosNavigationDestination.STATISTICS) { TapPosStatisticsIcon(iconSize = 64.dp) },
        HomeTile("Profit & Loss", PosNavigationDestination.PROFIT) { TapPosAccountingIcon(iconSize = 64.dp) },
        HomeTile("Settings", PosNavigationDestination.SETTINGS) { TapPosSettingsIcon(iconSize = 64.dp) }
    )
    /**
     * Adaptive fits as many columns of at least 150 dp as it can. For example, a 600 dp width
     * minus 32 dp of padding leaves 568 dp, and (568 + 12) / (150 + 12) gives 3 columns, each
     * about (568 - 24) / 3 ≈ 181 dp wide.
     */
    LazyVerticalGrid(
        columns = GridCells.Adaptive(150.dp),
        modifier = Modifier.fillMaxSize().background(TapPosBg),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // No key is given, so tiles are identified by position. Background and border come before
        // clickable, and padding after it, so the whole rounded box, including its padding, is the
        // tap target.
        items(tiles) { tile ->
            Box(
                Modifier
                    .background(TapPosSurface, RoundedCornerShape(14.dp))
                    .border(1.dp, TapPosBorder, RoundedCornerShape(14.dp))
                    .clickable {
                        // The check runs at tap time on the tile's destination, so any tile whose
                        // destination is SETTINGS takes this path.
                        if (tile.destination == PosNavigationDestination.SETTINGS) viewModel.requestOpenSettings()
                        else viewModel.navigateTo(tile.destination)
                    }
                    .padding(14.dp),
                contentAlignment = Alignment.Center
            ) {
                // The Column centres the icon over its label regardless of how wide the grid cell
                // turns out to be.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    tile.icon()
                    Spacer(Modifier.height(8.dp))
                    // TextAlign.Center keeps a label centred when it wraps onto two lines in a
                    // narrow cell.
                    Text(tile.label, color = TapPosTextDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                }
            }
        }
    }
}
