/*
 * Draws one row of a lazy list of sales-breakdown slices, with this object acting as the row's
 * content function. Each call receives the list scope, the row index, a composer and a change
 * bitmask. It first works out whether the scope or index changed and may skip the row entirely.
 * Otherwise it picks `items[index]` and emits a full-width white `Surface` with a thin border that
 * wraps `SalesBreakdownSliceContent`. Trace events bracket the work while tracing runs.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBorder

import kotlin.jvm.functions.Function4

/**
 * Every row shares `items`, `isSalesMode` and `viewModel`, and only `index` varies.
 */
@OptIn(ComposeCompilerApi::class)
class TapPosSalesBreakdownItemContent(
    private val items: List<TapPosPieSlice>,
    private val isSalesMode: Boolean,
    private val viewModel: PosViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits under mask 6 describe `scope`: when both are clear the state is unknown, so the
        // composer is asked and 4 (changed) or 2 (same) is recorded.
        if (dirty and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Bits under 0x30 do the same for `index`: 0x20 means changed and 0x10 means same.
        if (dirty and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // For example, `changed` = 0x80 with scope and index unchanged gives `dirty` = 0x92, so
        // the row is skipped if the composer allows it.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // `index` must lie within `items`, or this throws.
        val slice = items[index]
        // Paired with `endReplaceGroup` below; the early return above happens before this group
        // starts, so it never leaves the group open.
        composer.startReplaceGroup(759967776)
        sourceInformation(composer, "C*685@32353L3145,681@32149L3349:SalesReportScreen.kt#2thlc2")
        val itemSurface: @Composable () -> Unit = {
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.White,
                border = BorderStroke(0.5.dp, TapPosBorder)
            ) {
                SalesBreakdownSliceContent(slice, isSalesMode, viewModel)
            }
        }
        // Emits the surface into this item's composition through the given composer
        composableLambda(composer, 1498843177, true, itemSurface).invoke(composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
